/*
 * Serves one folder over HTTP through nanohttpd's SimpleWebServer: construction binds and starts
 * it, and stop() ends it.
 */
package com.smarthome.app.model;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;

/**
 * Small HTTP file server for the LAN share: it serves the files below a root folder from the
 * moment it is constructed until stop(). The work is done by nanohttpd's SimpleWebServer.
 */
public class NanoHTTPD {
	private SimpleWebServer server;

	/**
	 * Starts serving wwwroot on the given port of every interface, in a background daemon thread.
	 * Throws IOException when the port cannot be bound, e.g. while an earlier server still runs.
	 */
	public NanoHTTPD(int port, File wwwroot) throws IOException {
		// The final true is the library's quiet flag, so requests are not logged.
		server = new SimpleWebServer(null, port, wwwroot, true);
		server.start();
	}

	public void stop() {
		server.stop();
	}
}
