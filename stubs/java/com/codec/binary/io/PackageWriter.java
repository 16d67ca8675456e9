// Stand-in for the statistics SDK's PackageWriter (com.codec.binary.io), which no package
// registry serves: write(dataPackage) puts the package on the stream as type (modified UTF-8
// with a 2-byte length), time (8-byte millis), then content (4-byte length and UTF-8 bytes).
package com.codec.binary.io;

import com.codec.binary.model.DataPackage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PackageWriter {
	private final DataOutputStream out;

	public PackageWriter(OutputStream out) {
		this.out = new DataOutputStream(out);
	}

	public void write(DataPackage dataPackage) throws IOException {
		byte[] content = dataPackage.content.getBytes("UTF-8");
		out.writeUTF(dataPackage.type);
		out.writeLong(dataPackage.time);
		out.writeInt(content.length);
		out.write(content);
		out.flush();
	}
}
