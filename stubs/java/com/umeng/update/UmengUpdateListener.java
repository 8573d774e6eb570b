// Stand-in for the Umeng update SDK: receives the result of an update check (status 0 a newer
// version, 1 none, 2 ignored, 3 time-out).
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int status, UpdateResponse response);
}
