/*
 * A checked exception with an optional detail message.
 */
package com.dorrano.swipelock.free.trial;

public class Base64DecoderException extends Exception {

  public Base64DecoderException() {
    super();
  }

  public Base64DecoderException(String s) {
    super(s);
  }
}
