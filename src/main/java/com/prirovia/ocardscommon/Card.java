/*
 * Holds one card's id, position, scale and face quad, which ReadingScreen's screens set and draw.
 */
package com.prirovia.ocardscommon;

/**
 * One card of the deck as the reading shows it: its id (1 to totalCards), its face drawn as a quad
 * centred at x, y, and the scale it grows to at speed per second.
 */
public final class Card {
	int id;
	float scale = 1.0f;
	float speed;
	float x;
	float y;
	Quad face;

	Card(int id) {
		this.id = id;
	}
}
