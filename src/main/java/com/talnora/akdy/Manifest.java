/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.talnora.akdy;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.barely.rpg.arkadia.zhtw.permission.C2D_MESSAGE"; 
	}
}
