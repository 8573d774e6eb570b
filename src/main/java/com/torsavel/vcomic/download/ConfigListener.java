/*
 * Declares no methods; DownloadConfigManager only stores an instance of it as its listener.
 */
package com.torsavel.vcomic.download;

public interface ConfigListener {
}
