/*
 * Computes an 8-bit checksum over a byte range by table lookup: a 256-entry table is filled once
 * when the class loads, and each input byte is XORed with the running value to pick the next value
 * from it. The two shorter calcCrc8 overloads pass a starting value of zero to the four-argument
 * one, covering the whole array or a given range. The methods only read the table.
 */
package com.mibetra.entranceguard.utils;

public class CRC8 {
	/**
	 * Indexed by an unsigned byte value 0..255; filled by the static block below and only read by
	 * calcCrc8.
	 */
	static byte[] crc8_tab = new byte[256];

	static {
		// Entry 0 is never assigned here, so it keeps Java's default of zero. The other 255
		// entries must stay exactly as listed, since a changed entry changes every checksum that
		// passes through that index.
		crc8_tab[1] = (byte) 0x5e;
		crc8_tab[2] = (byte) 0xbc;
		crc8_tab[3] = (byte) 0xe2;
		crc8_tab[4] = (byte) 0x61;
		crc8_tab[5] = (byte) 0x3f;
		crc8_tab[6] = (byte) 0xdd;
		crc8_tab[7] = (byte) 0x83;
		crc8_tab[8] = (byte) 0xc2;
		crc8_tab[9] = (byte) 0x9c;
		crc8_tab[10] = (byte) 0x7e;
		crc8_tab[11] = (byte) 0x20;
		crc8_tab[12] = (byte) 0xa3;
		crc8_tab[13] = (byte) 0xfd;
		crc8_tab[14] = (byte) 0x1f;
		crc8_tab[15] = (byte) 0x41;
		crc8_tab[16] = (byte) 0x9d;
		crc8_tab[17] = (byte) 0xc3;
		crc8_tab[18] = (byte) 0x21;
		crc8_tab[19] = (byte) 0x7f;
		crc8_tab[20] = (byte) 0xfc;
		crc8_tab[21] = (byte) 0xa2;
		crc8_tab[22] = (byte) 0x40;
		crc8_tab[23] = (byte) 0x1e;
		crc8_tab[24] = (byte) 0x5f;
		crc8_tab[25] = (byte) 0x01;
		crc8_tab[26] = (byte) 0xe3;
		crc8_tab[27] = (byte) 0xbd;
		crc8_tab[28] = (byte) 0x3e;
		crc8_tab[29] = (byte) 0x60;
		crc8_tab[30] = (byte) 0x82;
		crc8_tab[31] = (byte) 0xdc;
		crc8_tab[32] = (byte) 0x23;
		crc8_tab[33] = (byte) 0x7d;
		crc8_tab[34] = (byte) 0x9f;
		crc8_tab[35] = (byte) 0xc1;
		crc8_tab[36] = (byte) 0x42;
		crc8_tab[37] = (byte) 0x1c;
		crc8_tab[38] = (byte) 0xfe;
		crc8_tab[39] = (byte) 0xa0;
		crc8_tab[40] = (byte) 0xe1;
		crc8_tab[41] = (byte) 0xbf;
		crc8_tab[42] = (byte) 0x5d;
		crc8_tab[43] = (byte) 0x03;
		crc8_tab[44] = (byte) 0x80;
		crc8_tab[45] = (byte) 0xde;
		crc8_tab[46] = (byte) 0x3c;
		crc8_tab[47] = (byte) 0x62;
		crc8_tab[48] = (byte) 0xbe;
		crc8_tab[49] = (byte) 0xe0;
		crc8_tab[50] = (byte) 0x02;
		crc8_tab[51] = (byte) 0x5c;
		crc8_tab[52] = (byte) 0xdf;
		crc8_tab[53] = (byte) 0x81;
		crc8_tab[54] = (byte) 0x63;
		crc8_tab[55] = (byte) 0x3d;
		crc8_tab[56] = (byte) 0x7c;
		crc8_tab[57] = (byte) 0x22;
		crc8_tab[58] = (byte) 0xc0;
		crc8_tab[59] = (byte) 0x9e;
		crc8_tab[60] = (byte) 0x1d;
		crc8_tab[61] = (byte) 0x43;
		crc8_tab[62] = (byte) 0xa1;
		crc8_tab[63] = (byte) 0xff;
		crc8_tab[64] = (byte) 0x46;
		crc8_tab[65] = (byte) 0x18;
		crc8_tab[66] = (byte) 0xfa;
		crc8_tab[67] = (byte) 0xa4;
		crc8_tab[68] = (byte) 0x27;
		crc8_tab[69] = (byte) 0x79;
		crc8_tab[70] = (byte) 0x9b;
		crc8_tab[71] = (byte) 0xc5;
		crc8_tab[72] = (byte) 0x84;
		crc8_tab[73] = (byte) 0xda;
		crc8_tab[74] = (byte) 0x38;
		crc8_tab[75] = (byte) 0x66;
		crc8_tab[76] = (byte) 0xe5;
		crc8_tab[77] = (byte) 0xbb;
		crc8_tab[78] = (byte) 0x59;
		crc8_tab[79] = (byte) 0x07;
		crc8_tab[80] = (byte) 0xdb;
		crc8_tab[81] = (byte) 0x85;
		crc8_tab[82] = (byte) 0x67;
		crc8_tab[83] = (byte) 0x39;
		crc8_tab[84] = (byte) 0xba;
		crc8_tab[85] = (byte) 0xe4;
		crc8_tab[86] = (byte) 0x06;
		crc8_tab[87] = (byte) 0x58;
		crc8_tab[88] = (byte) 0x19;
		crc8_tab[89] = (byte) 0x47;
		crc8_tab[90] = (byte) 0xa5;
		crc8_tab[91] = (byte) 0xfb;
		crc8_tab[92] = (byte) 0x78;
		crc8_tab[93] = (byte) 0x26;
		crc8_tab[94] = (byte) 0xc4;
		crc8_tab[95] = (byte) 0x9a;
		crc8_tab[96] = (byte) 0x65;
		crc8_tab[97] = (byte) 0x3b;
		crc8_tab[98] = (byte) 0xd9;
		crc8_tab[99] = (byte) 0x87;
		crc8_tab[100] = (byte) 0x04;
		crc8_tab[101] = (byte) 0x5a;
		crc8_tab[102] = (byte) 0xb8;
		crc8_tab[103] = (byte) 0xe6;
		crc8_tab[104] = (byte) 0xa7;
		crc8_tab[105] = (byte) 0xf9;
		crc8_tab[106] = (byte) 0x1b;
		crc8_tab[107] = (byte) 0x45;
		crc8_tab[108] = (byte) 0xc6;
		crc8_tab[109] = (byte) 0x98;
		crc8_tab[110] = (byte) 0x7a;
		crc8_tab[111] = (byte) 0x24;
		crc8_tab[112] = (byte) 0xf8;
		crc8_tab[113] = (byte) 0xa6;
		crc8_tab[114] = (byte) 0x44;
		crc8_tab[115] = (byte) 0x1a;
		crc8_tab[116] = (byte) 0x99;
		crc8_tab[117] = (byte) 0xc7;
		crc8_tab[118] = (byte) 0x25;
		crc8_tab[119] = (byte) 0x7b;
		crc8_tab[120] = (byte) 0x3a;
		crc8_tab[121] = (byte) 0x64;
		crc8_tab[122] = (byte) 0x86;
		crc8_tab[123] = (byte) 0xd8;
		crc8_tab[124] = (byte) 0x5b;
		crc8_tab[125] = (byte) 0x05;
		crc8_tab[126] = (byte) 0xe7;
		crc8_tab[127] = (byte) 0xb9;
		crc8_tab[128] = (byte) 0x8c;
		crc8_tab[129] = (byte) 0xd2;
		crc8_tab[130] = (byte) 0x30;
		crc8_tab[131] = (byte) 0x6e;
		crc8_tab[132] = (byte) 0xed;
		crc8_tab[133] = (byte) 0xb3;
		crc8_tab[134] = (byte) 0x51;
		crc8_tab[135] = (byte) 0x0f;
		crc8_tab[136] = (byte) 0x4e;
		crc8_tab[137] = (byte) 0x10;
		crc8_tab[138] = (byte) 0xf2;
		crc8_tab[139] = (byte) 0xac;
		crc8_tab[140] = (byte) 0x2f;
		crc8_tab[141] = (byte) 0x71;
		crc8_tab[142] = (byte) 0x93;
		crc8_tab[143] = (byte) 0xcd;
		crc8_tab[144] = (byte) 0x11;
		crc8_tab[145] = (byte) 0x4f;
		crc8_tab[146] = (byte) 0xad;
		crc8_tab[147] = (byte) 0xf3;
		crc8_tab[148] = (byte) 0x70;
		crc8_tab[149] = (byte) 0x2e;
		crc8_tab[150] = (byte) 0xcc;
		crc8_tab[151] = (byte) 0x92;
		crc8_tab[152] = (byte) 0xd3;
		crc8_tab[153] = (byte) 0x8d;
		crc8_tab[154] = (byte) 0x6f;
		crc8_tab[155] = (byte) 0x31;
		crc8_tab[156] = (byte) 0xb2;
		crc8_tab[157] = (byte) 0xec;
		crc8_tab[158] = (byte) 0x0e;
		crc8_tab[159] = (byte) 0x50;
		crc8_tab[160] = (byte) 0xaf;
		crc8_tab[161] = (byte) 0xf1;
		crc8_tab[162] = (byte) 0x13;
		crc8_tab[163] = (byte) 0x4d;
		crc8_tab[164] = (byte) 0xce;
		crc8_tab[165] = (byte) 0x90;
		crc8_tab[166] = (byte) 0x72;
		crc8_tab[167] = (byte) 0x2c;
		crc8_tab[168] = (byte) 0x6d;
		crc8_tab[169] = (byte) 0x33;
		crc8_tab[170] = (byte) 0xd1;
		crc8_tab[171] = (byte) 0x8f;
		crc8_tab[172] = (byte) 0x0c;
		crc8_tab[173] = (byte) 0x52;
		crc8_tab[174] = (byte) 0xb0;
		crc8_tab[175] = (byte) 0xee;
		crc8_tab[176] = (byte) 0x32;
		crc8_tab[177] = (byte) 0x6c;
		crc8_tab[178] = (byte) 0x8e;
		crc8_tab[179] = (byte) 0xd0;
		crc8_tab[180] = (byte) 0x53;
		crc8_tab[181] = (byte) 0x0d;
		crc8_tab[182] = (byte) 0xef;
		crc8_tab[183] = (byte) 0xb1;
		crc8_tab[184] = (byte) 0xf0;
		crc8_tab[185] = (byte) 0xae;
		crc8_tab[186] = (byte) 0x4c;
		crc8_tab[187] = (byte) 0x12;
		crc8_tab[188] = (byte) 0x91;
		crc8_tab[189] = (byte) 0xcf;
		crc8_tab[190] = (byte) 0x2d;
		crc8_tab[191] = (byte) 0x73;
		crc8_tab[192] = (byte) 0xca;
		crc8_tab[193] = (byte) 0x94;
		crc8_tab[194] = (byte) 0x76;
		crc8_tab[195] = (byte) 0x28;
		crc8_tab[196] = (byte) 0xab;
		crc8_tab[197] = (byte) 0xf5;
		crc8_tab[198] = (byte) 0x17;
		crc8_tab[199] = (byte) 0x49;
		crc8_tab[200] = (byte) 0x08;
		crc8_tab[201] = (byte) 0x56;
		crc8_tab[202] = (byte) 0xb4;
		crc8_tab[203] = (byte) 0xea;
		crc8_tab[204] = (byte) 0x69;
		crc8_tab[205] = (byte) 0x37;
		crc8_tab[206] = (byte) 0xd5;
		crc8_tab[207] = (byte) 0x8b;
		crc8_tab[208] = (byte) 0x57;
		crc8_tab[209] = (byte) 0x09;
		crc8_tab[210] = (byte) 0xeb;
		crc8_tab[211] = (byte) 0xb5;
		crc8_tab[212] = (byte) 0x36;
		crc8_tab[213] = (byte) 0x68;
		crc8_tab[214] = (byte) 0x8a;
		crc8_tab[215] = (byte) 0xd4;
		crc8_tab[216] = (byte) 0x95;
		crc8_tab[217] = (byte) 0xcb;
		crc8_tab[218] = (byte) 0x29;
		crc8_tab[219] = (byte) 0x77;
		crc8_tab[220] = (byte) 0xf4;
		crc8_tab[221] = (byte) 0xaa;
		crc8_tab[222] = (byte) 0x48;
		crc8_tab[223] = (byte) 0x16;
		crc8_tab[224] = (byte) 0xe9;
		crc8_tab[225] = (byte) 0xb7;
		crc8_tab[226] = (byte) 0x55;
		crc8_tab[227] = (byte) 0x0b;
		crc8_tab[228] = (byte) 0x88;
		crc8_tab[229] = (byte) 0xd6;
		crc8_tab[230] = (byte) 0x34;
		crc8_tab[231] = (byte) 0x6a;
		crc8_tab[232] = (byte) 0x2b;
		crc8_tab[233] = (byte) 0x75;
		crc8_tab[234] = (byte) 0x97;
		crc8_tab[235] = (byte) 0xc9;
		crc8_tab[236] = (byte) 0x4a;
		crc8_tab[237] = (byte) 0x14;
		crc8_tab[238] = (byte) 0xf6;
		crc8_tab[239] = (byte) 0xa8;
		crc8_tab[240] = (byte) 0x74;
		crc8_tab[241] = (byte) 0x2a;
		crc8_tab[242] = (byte) 0xc8;
		crc8_tab[243] = (byte) 0x96;
		crc8_tab[244] = (byte) 0x15;
		crc8_tab[245] = (byte) 0x4b;
		crc8_tab[246] = (byte) 0xa9;
		crc8_tab[247] = (byte) 0xf7;
		crc8_tab[248] = (byte) 0xb6;
		crc8_tab[249] = (byte) 0xe8;
		crc8_tab[250] = (byte) 0x0a;
		crc8_tab[251] = (byte) 0x54;
		crc8_tab[252] = (byte) 0xd7;
		crc8_tab[253] = (byte) 0x89;
		crc8_tab[254] = (byte) 0x6b;
		crc8_tab[255] = (byte) 0x35;
	}

	/**
	 * Checksums the whole array from zero; a null array throws NullPointerException when
	 * buf.length is read, and an empty array returns 0.
	 */
	public static byte calcCrc8(byte[] buf) {
		return calcCrc8(buf, 0, buf.length, (byte) 0);
	}

	/**
	 * offset and len are not checked here, so a span past the end of buf fails inside the loop
	 * with ArrayIndexOutOfBoundsException.
	 */
	public static byte calcCrc8(byte[] buf, int offset, int len) {
		return calcCrc8(buf, offset, len, (byte) 0);
	}

	/**
	 * Because the result is just the running value, a checksum can be continued across pieces:
	 * passing the result for bytes 0..n-1 as preval with offset n gives the same value as one call
	 * over the whole range. With len zero or negative the loop does not run and preval comes back
	 * unchanged.
	 */
	public static byte calcCrc8(byte[] buf, int offset, int len, byte preval) {
		byte ret = preval;
		// The bound offset + len is an int sum, so a very large len can overflow to a negative
		// number, which ends the loop before the first byte.
		for (int i = offset; i < (offset + len); i++) {
			// buf[i] ^ ret promotes both bytes to int with sign extension, so the XOR can be
			// negative; masking with 0xff brings the index back into 0..255. Example: buf[i] =
			// (byte) 0x80 and ret = 0 give -128, and -128 & 0xff = 128, so the next value is
			// crc8_tab[128].
			ret = crc8_tab[0xff & (buf[i] ^ ret)];
		}
		// Returned as a signed byte; callers wanting 0..255 must mask with 0xFF, as main does.
		return ret;
	}

	/**
	 * Standalone check that parses a fixed hex string through DESTools.hexStringToBytes, checksums
	 * all of its bytes and prints the result.
	 */
	public static void main(String[] args) {
		byte[] data = DESTools
				.hexStringToBytes("000805151016163500");
		byte results = CRC8.calcCrc8(data);
		// Masking keeps Integer.toHexString from sign-extending a negative byte: (byte) 0x9c would
		// otherwise print as ffffff9c instead of 9c.
		System.out.println("" + Integer.toHexString(results & 0xFF));

	}
}
