/*
 * Mutable float pair used for the screen size and for stroke sample points.
 */
package com.obrovel.painting.paopao;

public class PaopaoPoint {
	public float x;
	public  float y;
	public PaopaoPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
