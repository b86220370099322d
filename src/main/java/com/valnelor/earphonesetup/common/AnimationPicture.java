/*
 * Empty class with one no-argument constructor; it holds no state.
 */
package com.valnelor.earphonesetup.common;

public class AnimationPicture {

	public AnimationPicture() {

	}
}
