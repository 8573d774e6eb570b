/*
 * Fetches one resource over a plain socket with a hand-built HTTP/1.1 GET or POST and reports the
 * outcome through a wrapped HttpCallback. startRequest parses the URL into the static hostName,
 * port and path fields, resolves the host and builds requestText. It then starts an
 * HttpRequestThread, which connects using host, port and requestText, parses the response with the
 * static helpers here, and calls onData, onComplete, onRedirect or onError on this object; each of
 * these forwards to the wrapped callback. The URL parts, requestText and mode are static, so all
 * instances share them and each new request or constructor call overwrites them.
 */
package com.cyrolin.p2fPlayerTest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

public class HttpClient implements HttpCallback {
  /**
   * Receiver of forwarded events; when null, every event is dropped.
   */
  HttpCallback callback;

public static String host; 
public static String hostPort = null;	// host:port
public static String hostName = null;	// host
public static int port;				// port
public static String path = null;
public static int mode = 0;			// 1 sends requests through the 10.0.0.172:80 proxy
public static String contentType;			// this code is not handling multiple mime types
public static String requestText = null;
public static int contentLength = 0;

/**
 * Connection state written by HttpRequestThread, which opens the socket and input and fills buffer
 * with the response body; closeConnection closes and nulls them.
 */
public Socket socket = null;
public ByteArrayOutputStream buffer = null;
public PrintWriter writer = null;
public InputStream input = null;
/**
 * responseOk is set after a 200 or 206 status, redirected after a 301 or 302.
 */
public boolean responseOk = false;
public boolean redirected = false;
public boolean busy = false;
/**
 * eof marks a response that ended before it could be delivered; while it is true the request
 * thread skips onData.
 */
public boolean eof = false;

  /**
   * Values for startRequest's Mode argument, separate from the static proxy mode field.
   */
  public static int modeGet = 0;
  public static int modePost = 1;

  /**
   * Writes the static mode, so this also changes the proxy choice of every other instance.
   */
  public HttpClient(HttpCallback myCallback, int mode) {
      callback = myCallback;
      this.mode = mode;
  }

  /**
   * Returns the rest of the line after the first occurrence of headerName plus two characters for
   * the colon and space. Example: in "HTTP/1.1 302 Found\r\nLocation: /next\r\n\r\n" the name is
   * found at 20, pos moves to 30 and the value is "/next". The match is case-sensitive and by
   * substring; the result is null when the name is absent, sits at index 0, or has an empty value.
   */
  public static String getHeaderValue(String headers, String headerName) {
    String headerValue = null;	
    int pos = headers.indexOf(headerName);
    if(pos > 0){
    	pos += headerName.length() + 2;
    	String temp = headers.substring(pos, headers.length());
    	int endPos = temp.indexOf("\r\n");
    	if(endPos > 0){
    		headerValue = temp.substring(0,endPos);
    	}
    }
    return headerValue;
  }
  
  // put together the http/1.1 string for a GET request
  public static String buildGetRequest(String path, String host, int reqRangeStart, int reqRangeEnd, Map params){

      StringBuilder postString = new StringBuilder(path);

      postString.append('?');
    	  
      	// Values are URL-encoded as UTF-8 but keys are appended as given; a pair whose key or
      	// value is not a String, or whose value is null, throws inside the try and is skipped.
      	Iterator it = params.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry obj = (Map.Entry) it.next();
			try{
				String value = URLEncoder.encode((String)obj.getValue(),"UTF-8");
				postString.append((String)obj.getKey()).append('=').append(value).append('&');
			} catch (Exception ignore) {
		    }
		}
		
		// Removes the trailing &, or the ? itself when params is empty, so an empty map yields the
		// bare path.
		postString.deleteCharAt(postString.length() -1);

		StringBuilder buffer = new StringBuilder();		

		char CRLF[] = new char[2];
		CRLF[0] = '\r'; CRLF[1] = '\n';
	
		  buffer.append("GET ");
		  buffer.append(postString.toString()); 
		  buffer.append(" HTTP/1.1"); 
		  buffer.append(CRLF);
		  buffer.append("Host: ");
		  // Reads the static mode, not an argument: in proxy mode Host names the proxy and the
		  // real host moves to X-Online-Host.
		  if(mode == 1){
			  buffer.append("10.0.0.172:80");
		  }else{
			  buffer.append(host);
		  }
		  buffer.append(CRLF);
		  buffer.append("User-Agent: "); 
		  buffer.append("CMREAD_SXH/1.0(SXH; WML/1.1; Comic; 320*480)"); 
		  buffer.append(CRLF);
		  if (mode == 1) {
			  buffer.append("X-Online-Host: ");
			  buffer.append(host);
			  buffer.append(CRLF);
		  }
		  // A Range header is sent only for start >= 0 and end > 0: 0 and 1023 give
		  // "bytes=0-1023", while 0 and 0 send none.
		  if (reqRangeStart >= 0 && reqRangeEnd > 0) {
			  buffer.append("Range: ");
			  buffer.append("bytes=" + Integer.toString(reqRangeStart)+"-"+Integer.toString(reqRangeEnd));
			  buffer.append(CRLF);
		  }
		  buffer.append("Accept: */*");
		  buffer.append(CRLF);
	      buffer.append("Connection: Keep-Alive");
		  buffer.append(CRLF);
		  // The blank line ends the headers; a GET carries no body.
		  buffer.append(CRLF);

      return buffer.toString();
  } 
  
  /**
   * Encodes pairs the same way as buildGetRequest, but they form the body and the path is sent
   * without a query. params must hold at least one pair, because deleting the last character of an
   * empty builder throws StringIndexOutOfBoundsException.
   */
  public static String buildPostRequest(String path, String host, Map params){
	        StringBuilder httpBuffer = new StringBuilder();	    	  
    	    	Iterator iter = params.entrySet().iterator();
    			while(iter.hasNext()){
    				Map.Entry obj = (Map.Entry) iter.next();
    				try{
    					String value = URLEncoder.encode((String)obj.getValue(),"UTF-8");
    					httpBuffer.append((String)obj.getKey()).append('=').append(value).append('&');
    				} catch (Exception ignore) {
    			    }
    			}
    			
    			httpBuffer.deleteCharAt(httpBuffer.length() -1);
    			
    			// The body's character count; it equals its byte count as long as keys are ASCII,
    			// since encoded values are.
    			String contentLength= Integer.toString(httpBuffer.toString().length());

    			 /*构建请求行*/
    			StringBuilder buffer = new StringBuilder();		
    			char CRLF[] = new char[2];
    			CRLF[0] = '\r'; CRLF[1] = '\n';
    			
    		    buffer.append("POST ");
    	        buffer.append(path); 
    	        buffer.append(" HTTP/1.1"); 
    	        buffer.append(CRLF);
    	        buffer.append("Host: ");
    	        if(mode == 1){
    	        	buffer.append("10.0.0.172:80");
    	        }else{
    	        	buffer.append(host);
    	        }
    	        buffer.append(CRLF);
    	        buffer.append("User-Agent: "); 
    	        buffer.append("CMREAD_SXH/1.0(SXH; WML/1.1; Comic; 320*480)"); 
    	        buffer.append(CRLF);
    	        if (mode == 1) {
  				  buffer.append("X-Online-Host: ");
  				  buffer.append(host);
  				  buffer.append(CRLF);
  			}
    	        buffer.append("Accept: */*");
    	        buffer.append(CRLF);
    	        buffer.append("Content-Length: "+contentLength);
   	            buffer.append(CRLF);
   	            buffer.append("Content-Type: application/x-www-form-urlencoded");
   	            buffer.append(CRLF);
    	        buffer.append("Connection: Keep-Alive");
    	        buffer.append(CRLF);
    	        buffer.append(CRLF);
    	        buffer.append(httpBuffer.toString());
    	        
    	        return buffer.toString();
  }
  
	// extract and return the http response headers
	// return null if headers are incomplete (must be in buffer before this is called)
	public static String extractHeaders(byte[] bufferAry){
		int i;
		int bufferLength = bufferAry.length;
		int hdrLength = 0;

		String headers = null;
		
		// Finds the first CR LF CR LF and keeps everything through it, decoded with the platform
		// default charset. Example: for "HTTP/1.1 200 OK\r\n\r\nabc" the run starts at 15, so
		// hdrLength is 19 and the body begins at byte 19. Arrays under four bytes, or without the
		// run, give null. HttpRequestThread uses the returned string's length as that byte offset.
		for(i=0;i<bufferLength-3;){
			if( bufferAry[i] == '\r' && bufferAry[i+1] == '\n' && 
				  bufferAry[i+2] == '\r' && bufferAry[i+3] == '\n'){
				hdrLength = i+4;
				break;
			} else {
				i++;	
			}
		}
		
		if( hdrLength != 0){
			headers = new String(bufferAry, 0, hdrLength);
		}
		
		return headers;
	}
	
	public static String parseUrl(String theResource){

		int pos;

		// extract hostname:port
		pos = theResource.indexOf("/",7);
		// With no slash after the host, one is appended, so the path is at least "/".
		if(pos == -1){
			theResource = theResource + "/";
			pos = theResource.length() - 1;
		}
		hostPort = theResource.substring(7,pos);
		
		// extract path
		path = theResource.substring(pos,theResource.length());

		String copyOfOriginalPath = path;
		// truncate path to not include filename
		int last = 0;
		if(path.length() == 0 || path.length() == 1){
			path = "/";
		}else{
			// Finds the last slash before any ?, so slashes inside a query are ignored; the path
			// is cut there unless that slash is the final character. "/y.p2f" becomes the empty
			// string, and "/x/" stays "/x/".
			char ary[] = path.toCharArray();
			for(int k=0; k<ary.length; k++)
				if (ary[k] == '/') { last = k; }
				else if (ary[k] == '?') { break; }
			if(last < path.length()-1){
				path = path.substring(0,last);
			}	
		}

		// extract port, translate host
		pos = hostPort.indexOf(":",0);
		if(pos == -1){
			hostName = hostPort;
			port = 80;
		}else{
			hostName = hostPort.substring(0,pos);
			// A non-numeric port throws NumberFormatException to the caller.
			port = Integer.parseInt(hostPort.substring(pos+1,hostPort.length()));	// get port 
		}
		return copyOfOriginalPath;
	}
	
	/**
	 * Blocking lookup returning the textual IP address, or null on UnknownHostException;
	 * startRequest turns null into onHostUnresolved.
	 */
	public static String resolveHost(String host){
		String rt = null;
		try {
			rt = InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return rt;
	}
	/**
	 * Takes the text between the first two spaces, so "HTTP/1.1 206 Partial Content" gives 206; a
	 * non-numeric token throws NumberFormatException, which the request thread reports as
	 * onError(-1).
	 */
	public static int parseStatusCode(String headers){
		int statusCode = 0;
		int pos = headers.indexOf(" ");
		if(pos > 0){
			String temp = headers.substring(pos+1, headers.length());
			int pos2 = temp.indexOf(" ");
			if(pos2 > 0){
				statusCode = Integer.parseInt(temp.substring(0,pos2));
			}
		}
		return statusCode;
	}	

	/**
	 * Matches only the exact "Content-Type: " spelling and returns the rest of that line, so
	 * parameters such as a charset stay attached; null when absent or empty.
	 */
	public static String parseContentType(String headers){
		String contentType = null;
		String contentTypeStr = "Content-Type: ";
		int pos = headers.indexOf(contentTypeStr);
		if(pos > 0){
			String temp = headers.substring(pos + contentTypeStr.length(), headers.length());
			int cLen = temp.indexOf("\r\n");
			if(cLen > 0){
				contentType = temp.substring(0,cLen);
			}
		}
		return contentType;
	}	
	/**
	 * Tries two spellings; any other casing, a missing header or an empty value gives 0, which the
	 * request thread treats as reading until the server closes the connection.
	 */
	public static int parseContentLength(String headers){
		int contentLength = 0;
		String contentLengthStr = "Content-Length: ";
		int pos = headers.indexOf(contentLengthStr);
		if(pos > 0){
			String temp = headers.substring(pos + contentLengthStr.length(), headers.length());
			int cLen = temp.indexOf("\r\n");
			if(cLen > 0){
				String strtemp = temp.substring(0,cLen);
				contentLength = Integer.parseInt(strtemp);
			}
		} else {
			contentLengthStr = "Content-length: ";
			pos = headers.indexOf(contentLengthStr);
			if(pos > 0){
				String temp = headers.substring(pos + contentLengthStr.length(), headers.length());
				int cLen = temp.indexOf("\r\n");
				if(cLen > 0){				
					contentLength = Integer.parseInt(temp.substring(0,cLen));
				}
			}
		}
		
		return contentLength;
	}	
	
	/**
	 * These forwarding methods run on whichever thread calls them; HttpRequestThread calls them
	 * from its own thread.
	 */
	@Override
	public void onComplete() {
		if (callback != null) {callback.onComplete(); }
	}
	
	@Override
	public void onError(final int code){
		if (callback != null) {callback.onError(code); }
	}

	@Override
	public void onRedirect(String newUrl) {
		if (callback != null) {callback.onRedirect(newUrl); }
	}
	
	/**
	 * Clears the per-request flags, fills the static URL fields, then either starts a request
	 * thread or reports onHostUnresolved synchronously on the calling thread. resourcePath keeps
	 * the file name and query, unlike the static path. The Host header carries the port only when
	 * it is not 80, for example "h:8088". A Mode other than modeGet or modePost leaves the
	 * previous requestText in place.
	 */
	public void startRequest(String resource, int reqRangeStart, int reqRangeEnd, Map params, int Mode) {
		eof = false;
		responseOk = redirected = busy = false;
		
		// parse the url
		String resourcePath = parseUrl(resource);

		String hostHeader;
		if (port != 80) {
			hostHeader = hostName + ":" + Integer.toString(port);
		} else {
			hostHeader = hostName;
		}

		host = resolveHost(hostName);
		if (host != null){
			if(Mode == modeGet){
				requestText = buildGetRequest(resourcePath, hostHeader,  reqRangeStart,  reqRangeEnd, params);
			} else {
				if(Mode == modePost){
					requestText = buildPostRequest(resourcePath, hostHeader, params);
				}
			}			
			new HttpRequestThread(this).start();
		} else {
			this.onHostUnresolved();
		}
	}
	
  @Override
  public void onData(byte[] data, String contentType) {
	  if (callback != null) { callback.onData(data, contentType); }
  }

  @Override
  public void onHostUnresolved() {
	  if (callback != null) { callback.onHostUnresolved(); }
  }

  /**
   * Closes buffer, input and socket in that order and nulls each; the first exception, such as a
   * field already null from an earlier call, is printed and skips the remaining closes.
   */
  public void closeConnection() {
		// cleanup
		try{  
			buffer.close();
			buffer = null;
			input.close();
			input = null;
			socket.close();
			socket = null;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
  }
}
