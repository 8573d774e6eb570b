package com.torsavel.vcomic.util;

/**
 * Holds a response body and source type, and parses them with ResponseParser when run.
 */
class RequestTask
  implements Runnable
{
  private final String url;
  private final int requestType;
  final ApiClient owner;

  RequestTask(ApiClient paramApiClient, String paramString, int paramInt)
  {
    this.owner = paramApiClient;
    this.url = paramString;
    this.requestType = paramInt;
  }

  @Override
  public void run()
  {
    ResponseParser localResponseParser = new ResponseParser(this.url, this.requestType, this.owner);
    localResponseParser.dispatch();
  }
}
