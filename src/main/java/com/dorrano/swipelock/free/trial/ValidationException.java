package com.dorrano.swipelock.free.trial;

/**
 * Checked exception; TrialCipher.decrypt catches it and falls back to 0.
 */
public class ValidationException extends Exception {

  public ValidationException() {
    super();
  }

  public ValidationException(String s) {
    super(s);
  }

}
