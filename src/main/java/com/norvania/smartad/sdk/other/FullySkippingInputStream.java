package com.norvania.smartad.sdk.other;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes skip either skip all n bytes or stop only at the end of the stream.
 */
class FullySkippingInputStream extends FilterInputStream {
	public FullySkippingInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long m = 0L;
		while (m < n) {
			long _m = in.skip(n - m);
			// skip may return 0 before the end; read one byte to make progress
			if (_m == 0L){
				if(read() < 0)
					return m;
				else
					_m=1;
			}
			// Fewer than n bytes are returned only when the stream ends first.
			m += _m;
		}
		return m;
	}
	

}
