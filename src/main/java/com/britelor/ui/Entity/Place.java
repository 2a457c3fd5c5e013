package com.britelor.ui.Entity;

/**
 * Um local do mapa.
 */
public class Place {
}
