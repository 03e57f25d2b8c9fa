/*
 * Lets the drawing view ask its host Activity for the banner.
 */
package com.quavavo.buildingtools;

/**
 * Implemented by the Activity that hosts DrawView, which calls it on every frame.
 */
interface MyAdListener {

    void showBannerAd();
}
