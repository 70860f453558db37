package com.obneza.model;

/** An operator picked from a tile grid (used as a list type by the tile screens). */
public class ClickOperatorBean {
}
