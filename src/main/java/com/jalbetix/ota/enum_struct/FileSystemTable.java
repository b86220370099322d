/*
 * Parses and rebuilds the file-system table: an 8-byte header, sixteen offset/size entries of
 * eight bytes each, and a CRC16 over those 136 bytes. The constructor reads the entries in a fixed
 * slot order into the named FileElement fields and an ordered list, checks the CRC and keeps the
 * table bytes. toBinary writes the header and list back in that order with a fresh CRC and
 * padding. findFileSystemTable scans a stream in 140-byte blocks. The named fields and list
 * entries are the same objects.
 */
package com.jalbetix.ota.enum_struct;

import com.jalbetix.ota.util.AWDataReader;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Crc16;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileSystemTable {
	/**
	 * Equals the number of readNext calls in the constructor, each filling one 8-byte slot.
	 */
	public static final int MAX_FILE_ELEMENT = 16;
	public enum ImageName {
		MCU_CODE, DSP_CODE, AUDIO_DATA, DHA_CODE, MP_DATA, CUST_DEFAULT, DSP_PARAM, DSP1_DYNAMIC_CODE, Customer0 ,Customer1,
		Customer2,Customer3,	NVDS,OTA_Tmp,UNKNOW,FF
	};

	public FileElement MCU_CODE = new FileElement();
	public FileElement DSP_CODE = new FileElement();
	public FileElement AUDIO_DATA = new FileElement();
	public FileElement DHA_CODE = new FileElement();
	public FileElement MP_DATA = new FileElement();
	public FileElement CUST_DEFAULT = new FileElement();
	public FileElement DSP_PARAM = new FileElement();
	public FileElement DSP1_DYNAMIC_CODE = new FileElement();
	public FileElement Customer0 = new FileElement();
	public FileElement Customer1 = new FileElement();
	public FileElement Customer2 = new FileElement();
	public FileElement Customer3 = new FileElement();
	public FileElement NVDS = new FileElement();
	public FileElement OTA_Tmp = new FileElement();
	/**
	 * Holds the entries in table order, including the two FF placeholders; toBinary relies on this
	 * order.
	 */
	private file_system_table_t _header;
	private List<FileElement> _listFE = new ArrayList<FileElement>();
	private byte[] _rawData = null;

	public byte[] getRawData() {
		return _rawData;
	}

	/**
	 * Accepts 140 or more bytes; only an exact 153-byte buffer is treated as having 13 leading
	 * bytes, and any other length starts the table at 0.
	 */
	public FileSystemTable(final byte[] rawData) throws Exception {
		if (rawData == null || rawData.length < 140) {
			throw new Exception("FileSystemTable len not enough");
		}

		// a 153-byte buffer carries 13 leading bytes before the table
		int first_file_system_table_position = 0;
		if (rawData.length == 153) {
			first_file_system_table_position = 13;
		}

		boolean crcPass = true;
		ByteArrayInputStream bais = new ByteArrayInputStream(rawData);// 輸入steam
		AWDataReader awr = new AWDataReader(bais);

		if (first_file_system_table_position > 0) {
			bais.skip(first_file_system_table_position);
		}
		_header = file_system_table_t.read(awr);

		// Only these four entries are flagged as code; readNext leaves the flag untouched.
		MCU_CODE.is_code = true;
		DSP_CODE.is_code = true;
		DHA_CODE.is_code = true;
		DSP1_DYNAMIC_CODE.is_code = true;

		_listFE.clear();

		// Slot order is fixed by the table layout, and reordering these calls would pair offsets
		// and sizes with the wrong images.
		this.readNext(MCU_CODE, ImageName.MCU_CODE, awr);
		this.readNext(DSP_CODE, ImageName.DSP_CODE, awr);
		this.readNext(AUDIO_DATA, ImageName.AUDIO_DATA, awr);
		this.readNext(DHA_CODE, ImageName.DHA_CODE, awr);
		this.readNext(MP_DATA, ImageName.MP_DATA, awr);
		this.readNext(CUST_DEFAULT, ImageName.CUST_DEFAULT, awr);
		this.readNext(DSP_PARAM, ImageName.DSP_PARAM, awr);
		this.readNext(DSP1_DYNAMIC_CODE, ImageName.DSP1_DYNAMIC_CODE, awr);
		this.readNext(Customer0, ImageName.Customer0, awr);
		this.readNext(Customer1, ImageName.Customer1, awr);
		this.readNext(Customer2, ImageName.Customer2, awr);
		this.readNext(Customer3, ImageName.Customer3, awr);
		// Slots 13 and 14 are read as placeholders so NVDS and OTA_Tmp land on slots 15 and 16;
		// both placeholders are listed under FF.
		this.readNext(new FileElement(), ImageName.FF, awr);
		this.readNext(new FileElement(), ImageName.FF, awr);
		this.readNext(NVDS, ImageName.NVDS, awr);
		this.readNext(OTA_Tmp, ImageName.OTA_Tmp, awr);

		byte[] readCRC16 = awr.ReadBytes(2);
		awr._is.close();

		// 136 bytes = 8 header bytes + 16 entries x 8 bytes; the CRC covers exactly these, taken
		// from the same start position as the parsed table.
		byte[] newAr = new byte[134 + 2];

		for (int i = 0; i < newAr.length; i++) {
			newAr[i] = rawData[i + first_file_system_table_position];
		}
		String crc16_1 = BitConverter.ToString(readCRC16);
		String crc16_2 = BitConverter.ToString(BitConverter.GetBytes(Crc16.ComputeCRC16(newAr)));
		System.out.println("crc16_1=" + crc16_1);
		System.out.println("crc16_2=" + crc16_2);
		// Both CRCs are compared as BitConverter strings, so their bytes must match in the same
		// order.
		if (!crc16_1.equals(crc16_2)) {
			crcPass = crcPass && false;
		}

		if (!crcPass) {
			throw new Exception("File System Table CRC Error");
		}
		// Keeps the table from its start onward, which is 140 bytes for both a 140-byte and a
		// 153-byte input.
		this._rawData = new byte[rawData.length - first_file_system_table_position];
		System.arraycopy(rawData, first_file_system_table_position, this._rawData, 0, this._rawData.length);
	}

	/**
	 * Reads consecutive 140-byte blocks until a read or parse throws, so the first failing block
	 * ends the scan even if later blocks would parse. If the very first block fails, that
	 * exception is rethrown.
	 */
	public static FileSystemTable findFileSystemTable(AWDataReader awr) throws Exception {
		FileSystemTable rs = null;
		Exception exception = null;
		// keeps the last table that parsed before reading fails
		do {
			try {
				byte[] tableByte = awr.ReadBytes(140);
				rs = new FileSystemTable(tableByte);
			} catch (Exception e) {
				exception = e;
				break;
			}
		} while (true);
		if (rs == null) {
			throw exception;
		}
		return rs;
	}

	/**
	 * Reads offset then size, both 32-bit, and appends the element to the list whatever its name.
	 */
	private void readNext(FileElement fe, ImageName in, AWDataReader awr) throws Exception {
		fe.name = in;
		fe.offset = awr.ReadInt32();// file start offset
		fe.size = awr.ReadInt32();// file size
		this._listFE.add(fe);
	}

	/**
	 * Output size is 8 + 128 + 2 CRC bytes = 138, and 138 % 4 = 2, so two 0xFF bytes bring it to
	 * 140, the block size findFileSystemTable reads. The CRC covers everything written before it.
	 */
	public byte[] toBinary() throws IOException, Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(this._header.toBinary());
		Iterator<FileElement> it = this._listFE.iterator();
		while (it.hasNext()) {
			FileElement fe = it.next();
			baos.write(BitConverter.GetBytes(fe.offset));
			baos.write(BitConverter.GetBytes(fe.size));
		}
		baos.write(BitConverter.GetBytes(Crc16.ComputeCRC16(baos.toByteArray())));
		// 4bytes alignment
		int remain = baos.size() % 4;
		if (remain > 0) {
			remain = 4 - remain;
			byte[] bs1 = new byte[remain];
			for (int i = 0; i < bs1.length; i++) {
				bs1[i] = (byte) 0xFF;
			}
			baos.write(bs1);
		}
		return baos.toByteArray();

	}

	/**
	 * Returns the first element with that name or null; asking for FF returns the first
	 * placeholder.
	 */
	public FileElement getFileElement(ImageName in) {
		Iterator<FileElement> it = this._listFE.iterator();
		while (it.hasNext()) {
			FileElement fe = it.next();
			if (fe.name == in) {
				return fe;
			}
		}
		return null;
	}

	/**
	 * The array holds the same FileElement objects as the table, so edits through it show up in
	 * toBinary.
	 */
	public FileElement[] toFileElements() {
		return this._listFE.toArray(new FileElement[this._listFE.size()]);

	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(MCU_CODE.toString() + "=MCU_CODE\n");
		sb.append(DSP_CODE.toString() + "=DSP_CODE\n");
		sb.append(AUDIO_DATA.toString() + "=AUDIO_DATA\n");
		sb.append(DHA_CODE.toString() + "=DSP2_CODE\n");
		sb.append(MP_DATA.toString() + "=MP_DATA\n");
		sb.append(CUST_DEFAULT.toString() + "=CUST_DEFAULT\n");
		sb.append(DSP_PARAM.toString() + "=DSP_PARAM\n");
		sb.append(Customer0.toString() + "=Customer0\n");
		return sb.toString();
	}

	/**
	 * One table entry: offset and size come from the table, and is_code is set only for the four
	 * code slots.
	 */
	public static class FileElement implements Comparable<FileElement> {
		public ImageName name = ImageName.UNKNOW;
		public int offset;
		public int size;
		public boolean is_code = false;
		public int image_size = 0;

		public FileElement() {
		}

		public String toString() {
			try {
				return "[" + name + "]" + BitConverter.ToString(BitConverter.GetBytes(offset)) + "-" + BitConverter.ToString(BitConverter.GetBytes(size)) + "[len=" + size + "]";
			} catch (Exception exception) {
				exception.printStackTrace();
				return "";
			}
		}

		@Override
		public int compareTo(FileElement obj) {
			if (obj == null) {
				return 1;
			}
			if (this.offset == obj.offset)
				return 0;
			else if (this.offset < obj.offset)
				return -1;
			else
				return 1;
		}
	}

	/**
	 * The 8-byte table header; toBinary writes a 32-bit signature, a 16-bit version and a 16-bit
	 * reserved field in the same order and widths that read consumed them.
	 */
	public static class file_system_table_t {
		int _signature;// +4
		short _version;// +2
		short _reserved_0;// +2

		public static file_system_table_t read(final AWDataReader awr) throws Exception {
			file_system_table_t fs = new file_system_table_t();
			fs._signature = awr.ReadInt32();// +4
			fs._version = awr.ReadInt16();// +2
			fs._reserved_0 = awr.ReadInt16();// +2

			return fs;
		}

		public byte[] toBinary() throws Exception {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(BitConverter.GetBytes(_signature));
			baos.write(BitConverter.GetBytes(_version));
			baos.write(BitConverter.GetBytes(_reserved_0));
			return baos.toByteArray();

		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			try {
				// The signature is shown as its four bytes decoded as UTF-8 text.
				sb = sb.append("_signature=" + new String(BitConverter.GetBytes(this._signature), "UTF-8"));
				sb = sb.append(",_version=" + this._version);
				sb = sb.append(",_reserved_0=" + BitConverter.ToString(BitConverter.GetBytes(this._reserved_0)));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return sb.toString();
		}
	}
}
