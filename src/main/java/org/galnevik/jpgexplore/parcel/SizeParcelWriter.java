/*
 * Counterpart of SizeParcelReader: on API 21 and above it accepts platform Size and SizeF values
 * and writes them as width then height, as ints or as floats. writeSize and writeSizeF cast their
 * argument directly, so they expect only values that the matching isSize or isSizeF check
 * accepted.
 */
package org.galnevik.jpgexplore.parcel;

import android.os.Build;
import android.util.Size;
import android.util.SizeF;

import app.util.stream.BundleWriter;

import java.io.IOException;
import java.io.OutputStream;

public final class SizeParcelWriter extends BundleWriter {
	public SizeParcelWriter(
		OutputStream stream
	) {
		super(stream);
	}

	@Override
	public boolean isSize(Object value) {
		// The version test short-circuits before instanceof, because Size and SizeF exist only
		// from API 21.
		return 
			Build.VERSION.SDK_INT >= 21 &&
			value instanceof Size;
	}

	@Override
	public boolean isSizeF(Object value) {
		return 
			Build.VERSION.SDK_INT >= 21 &&
			value instanceof SizeF;
	}

	@Override
	public void writeSize(
		Object value
	) throws IOException {
		Size size = (Size) value;
		int width = size.getWidth();
		// Width goes first and height second; SizeParcelReader reads them back in this order.
		writeInt(width);
		int height = size.getHeight();
		writeInt(height);
	}

	@Override
	public void writeSizeF(
		Object value
	) throws IOException {
		SizeF sizeF = (SizeF) value;
		float width = sizeF.getWidth();
		writeFloat(width);
		float height = sizeF.getHeight();
		writeFloat(height);
	}
}
