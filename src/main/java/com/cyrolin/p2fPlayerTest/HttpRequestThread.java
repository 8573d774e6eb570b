package com.cyrolin.p2fPlayerTest;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Reads one response into the client's buffer and reports it through the client's callback
 * methods.
 */
class HttpRequestThread extends Thread {
  boolean headersParsed = false;
  final HttpClient client;

  HttpRequestThread(HttpClient client) {
      this.client = client;
  }

  @Override
  public void run() {
		// open a new socket connection
        try{

  		if (client.mode == 1) {
			  client.socket = new Socket("10.0.0.172", 80);     
		  } else {
			  client.socket = new Socket(client.host , client.port); 		 
		  }
		  
  		client.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(client.socket.getOutputStream())),true);
  		// println appends a line separator after the request text, and autoflush sends it.
  		client.writer.println(client.requestText);
  		client.input = client.socket.getInputStream();
  		
  		if ( client.input != null ){
  			client.buffer = new ByteArrayOutputStream();
  		
				byte []bIn = new byte[128];
				int bytesRead = 0;
				int bytesReadTotal = 0;
				int responseLength = 0;
				String responseType = null;
		
				while(true){
  				if (client.input != null){
	  				if((bytesRead = client.input.read(bIn)) > 0){
	  					// if there is a buffer now, write to it
	  					if (client.buffer != null){						
	  						client.buffer.write(bIn, 0, bytesRead);
	  						bytesReadTotal += bytesRead;
	  						
	  						// test to terminate loop for complete response
	  						// complete once contentLength is read; without it, read until end of stream
	  						boolean complete = responseLength > 0 &&
	  								bytesReadTotal == responseLength;

	  						if(complete){
	  							break;
	  						}
	  						
	  						// fast forward after headers parsed
	  						if(headersParsed){
	  							continue;
	  						}		
							
	  						// extract the http response headers, if all headers not yet read, continue
	  						byte[] buf = client.buffer.toByteArray();
	  						String headers = HttpClient.extractHeaders(buf);

	  						if(headers == null){
	  							continue;
	  						}
								
	  						headersParsed = true;								

	  						// if there is excess data, let's keep it to process later
	  						bytesReadTotal -= headers.length();
	  						client.buffer.reset();
	  						if(bytesReadTotal > 0){
		  						byte[] tmpBuffer = new byte[bytesReadTotal];
		  						int jndx=0;
		  						for(int indx = headers.length(); indx < headers.length() + bytesReadTotal; indx++){
		  							tmpBuffer[jndx++] = buf[indx];
		  						}
		  						client.buffer.write(tmpBuffer, 0, bytesReadTotal);
	  						} 
							
	  						// parse the headers
	  						responseType = HttpClient.parseContentType(headers);
	  						client.contentType = responseType;
	  						int responseCode = HttpClient.parseStatusCode(headers);
	  						responseLength = HttpClient.parseContentLength(headers);
	  						HttpClient.contentLength = responseLength;
							
	  						// Redirects are reported, not followed. Any status other than 200,
	  						// 206, 301 or 302 goes to onError.
	  						if(responseCode == 200 || responseCode == 206){
	  							client.responseOk = true;
	  							if(responseLength > 0 && bytesReadTotal == responseLength){
	  								break;
	  							}
	  						}else if ((responseCode == 301) || (responseCode == 302)){  //  moved permanently, found						
	  							client.redirected = true;
	  							String newLocation = HttpClient.getHeaderValue(headers,"Location");
	  							client.closeConnection();
	  							client.onRedirect(newLocation);
	  							break;
	  						} else {
	  							client.closeConnection();
	  							client.onError(responseCode);
	  							break;
	  						}
	  					}else{
	  						client.eof = true;
	  						break; // if there is no buffer we should get out of the loop
	  					}
	  				}else{
	  					// without a content length the body ends when the server closes the connection
	  					client.eof = !headersParsed || responseLength > 0;
	  					break;  // error
	  				}
  				}else{
  					client.eof = true;
  					break; // error
  				}
  			}// end while loop
	  				
			// after the loop, process the buffer
  			if(!client.eof){
  				if(client.responseOk){ 
					if( (responseLength > 0 && bytesReadTotal == responseLength )
							|| (responseLength == 0 && bytesReadTotal > 0)){
	  					if(client.buffer != null){
  							client.onData(client.buffer.toByteArray(), responseType);
  							client.closeConnection();
  							client.onComplete();
  							return;
  						}
  					}
  				}
  			}
  			// close the socket on end of stream or an incomplete response
  			if(client.eof || client.responseOk){
  				client.closeConnection();
  			}
  		}
  	} catch (Exception ex) {
        // A failed connect, read or write reaches the callback as onError with code -1.
        ex.printStackTrace();
        client.closeConnection();
        client.onError(-1);
	}
  }
}
