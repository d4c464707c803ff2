/*
 * Holds an in-app billing outcome fixed at construction: a response code, a message, a success
 * flag and an optional throwable. The throwable is set only by the four-argument constructor and
 * stays null otherwise.
 */
package com.dc.angry.abstraction.impl.pay;

public class IabCommonResult
{
  public static int RESULT_OK;
  public static String MESSAGE_SUCCESS = "Iab success";
  private String mMessage;
  private int mResponse;
  private boolean mIsSuccess;
  private Throwable e;

  public IabCommonResult(int response, String message, boolean isSuccess) {
    mResponse = response;
    mMessage = message;
    mIsSuccess = isSuccess;
  }

  public IabCommonResult(int response, String message, boolean isSuccess, Throwable e) {
    mResponse = response;
    mMessage = message;
    mIsSuccess = isSuccess;
    this.e = e;
  }
  
  public Throwable getException() {
      return e;
  }

  public String getMessage()
  {
    return mMessage;
  }

  public int getResponse()
  {
    return mResponse;
  }

  public boolean isSuccess()
  {
    return mIsSuccess;
  }
}
