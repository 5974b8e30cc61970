package com.fw.gps.yiwenyy.activity;

/**
 * The route or nearby-search page in the "url" extra, titled with the "search" extra.
 */
public class NavigationView extends ElectronicDog {
}
