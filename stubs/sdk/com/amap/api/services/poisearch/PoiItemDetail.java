package com.amap.api.services.poisearch;

/**
 * Stand-in for the AMap search SDK's POI detail (no registry serves that SDK). The app names it only in
 * a listener method that the POI search stand-in never calls.
 */
public class PoiItemDetail {
}
