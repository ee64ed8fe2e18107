/*
 * Checked exception for an incorrect image; the no-argument form uses the class name as its
 * message.
 */
package com.brirafen.monstax.OTAU;

class IncorrectImageException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncorrectImageException() {
        super("IncorrectImageException");
    }
    public IncorrectImageException(String msg) {
        super(msg);
    }
}
