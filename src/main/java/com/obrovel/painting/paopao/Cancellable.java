/*
 * Type of the activity's overlay field, whose cancel method finish calls only when that field is
 * non-null.
 */
package com.obrovel.painting.paopao;

public class Cancellable {
	public void cancel() {
		throw null;
	}

}
