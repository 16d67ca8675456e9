// Stand-in for the statistics SDK's DataPackage (com.codec.binary.model), which no package
// registry serves: one report, here a crash, that PackageWriter turns into bytes for
// HttpReporter.sendPackage.
package com.codec.binary.model;

public class DataPackage {
	public final String type;
	public final long time;
	public final String content;

	public DataPackage(String type, long time, String content) {
		this.type = type;
		this.time = time;
		this.content = content;
	}
}
