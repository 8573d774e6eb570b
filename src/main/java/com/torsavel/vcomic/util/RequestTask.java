/*
 * Runs on the worker thread that ApiClient.handleResponse starts, handing the JSON body and source
 * type to a new ResponseParser with the client as owner.
 */
package com.torsavel.vcomic.util;

class RequestTask
  implements Runnable
{
  private final String body;
  private final int sourceType;
  final ApiClient owner;

  RequestTask(ApiClient owner, String body, int sourceType)
  {
    this.owner = owner;
    this.body = body;
    this.sourceType = sourceType;
  }

  @Override
  public void run()
  {
    ResponseParser parser = new ResponseParser(this.body, this.sourceType, this.owner);
    parser.dispatch();
  }
}
