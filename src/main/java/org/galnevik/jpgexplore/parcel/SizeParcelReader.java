/*
 * Extends a bundle reader so that, on API 21 and above, size values are rebuilt as platform Size
 * and SizeF objects from two ints or two floats. Older devices fall back to the base reader.
 */
package org.galnevik.jpgexplore.parcel;

import android.os.Build;
import android.util.Size;
import android.util.SizeF;

import app.util.stream.BundleReader;

import java.io.IOException;
import java.io.InputStream;

public final class SizeParcelReader extends BundleReader {
	public SizeParcelReader(
		InputStream stream
	) {
		super(stream);
	}

	@Override
	public Object readSize() throws IOException {
		if (Build.VERSION.SDK_INT >= 21) {
			// Width is read before height, matching the order SizeParcelWriter writes them.
			int width = readInt();
			int height = readInt();
			return new Size(width, height);
		}
		return super.readSize();
	}

	@Override
	public Object readSizeF() throws IOException {
		if (Build.VERSION.SDK_INT >= 21) {
			float width = readFloat();
			float height = readFloat();
			return new SizeF(width, height);
		}
		return super.readSizeF();
	}
}
