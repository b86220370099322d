/*
 * Reads and rewrites a device name held in the record list after an image header, where each
 * record is a one-byte id, a 16-bit size and that many payload bytes. getDeviceNameStart and
 * getDeviceName walk the records by the same rules, one returning a byte offset and the other the
 * decoded name. setDeviceName patches 48 bytes at that offset and then passes the image through
 * ImageStruct. getDataByID walks records the same way for any id.
 */
package com.jalbetix.ota.enum_struct;

import com.jalbetix.ota.ImageStruct;
import com.jalbetix.ota.cmd_const.ImageSignature;
import com.jalbetix.ota.util.AWDataReader;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class Cust_Image {
	/**
	 * Name record ids: the first is used for format-version-5 code images, the second for all
	 * other images.
	 */
	public static final byte CUST_IDS_NAME_SETTING_279=0x15;
	public static final byte CUST_IDS_BT_MAIN_SETTING=0x0C;
	
	/**
	 * The name is UTF-8 encoded into a zero-filled 48-byte field, so longer names are cut at 48
	 * bytes; datas is changed in place before the ImageStruct step.
	 */
	public static byte[] setDeviceName(byte[] datas,String name) throws Exception {
		//set device name
		byte[] nameBs=new byte[48];
		byte[] nameBs2 = name.getBytes(StandardCharsets.UTF_8);
		for(int i=0;i<nameBs2.length && i<nameBs.length;i++) {
			nameBs[i]=nameBs2[i];
		}
		int startIndex=getDeviceNameStart(datas);//device name =48byte
		for(int i=0;i<nameBs.length;i++) {
			datas[startIndex+i]=nameBs[i];
		}
		// The first four bytes choose the path: code images take the array returned by
		// computeCRC_IMG_CODE, while others go through computeCRC_IMG_DATA in place and are then
		// replaced by getImage's result.
		if( ImageSignature.isCodeImage( BitConverter.ToInt32(datas, 0))) {
			datas=ImageStruct.computeCRC_IMG_CODE(datas, true);
		}else {
			ImageStruct.computeCRC_IMG_DATA(datas, true);
			datas=ImageStruct.getImage(datas);
		}
		return Utils.fourBytesAlignment(datas,4);
	}
	/**
	 * Counts bytes from header_length, which must equal what img_header_data_t.read consumed.
	 * Example: with a 20-byte header, a record of id 0x01 and size 10 moves len to 20+3+10=33, and
	 * a following 0x0C record adds 3 plus 4 leading bytes, returning 40.
	 */
	public static int getDeviceNameStart(byte[] datas) throws Exception {
		int len=0;
		boolean is_cust_bb=false;
		ByteArrayInputStream bais=null;
		try {
			bais = new ByteArrayInputStream(datas);// 輸入steam
			AWDataReader awr = new AWDataReader(bais);

			img_header_data_t header = img_header_data_t.read(awr);
			fs_code_image_header_t codeHeader = header.get_code_header();

			// format version 5 code images store the name under CUST_IDS_NAME_SETTING_279
			if(codeHeader!=null &&  header.get_format_version()==5 ) {
				is_cust_bb=true;
			}
			len=header.header_length();
			while (true) {
				byte ids = awr.ReadByte();
				len++;
				// An id byte of 0xFF reads as -1 in a signed byte and ends the walk.
				if(ids==-1) {
					System.out.println("read_end_abnormal");
					break;
				}
				short size = awr.ReadInt16();
				len+=2;
				if(is_cust_bb) {
					if (ids==CUST_IDS_NAME_SETTING_279) {
						return len;
					}
				}else {
					if (ids==CUST_IDS_BT_MAIN_SETTING) {
						// the name follows 4 leading bytes
						len+=4;
						return len;
					}
				}
				awr.ReadBytes(size);
				len+=size;
				if(awr.isEOF()) {
					System.out.println("read_end_normal1");
					break;
				}
			}
		}finally {
			if(bais!=null) {
				bais.close();
			}
		}
		// Reached after a 0xFF id or the end of the data without finding the name record.
		throw new Exception("device_name_not_found");
	}
	
	public static String getDeviceName(byte[] datas) throws Exception {
		boolean is_cust_bb=false;
		byte[] name = null;
		String device_name=null;
		ByteArrayInputStream bais=null;
		try {
			bais = new ByteArrayInputStream(datas);// 輸入steam
			AWDataReader awr = new AWDataReader(bais);

			img_header_data_t header = img_header_data_t.read(awr);
			fs_code_image_header_t codeHeader = header.get_code_header();

			// format version 5 code images store the name under CUST_IDS_NAME_SETTING_279
			if(codeHeader!=null &&  header.get_format_version()==5 ) {
				is_cust_bb=true;
			}
			while (true) {
				byte ids = awr.ReadByte();
				if(ids==-1) {
					System.out.println("read_end_abnormal");
					break;
				}
				short size = awr.ReadInt16();
				if(is_cust_bb) {
					if (ids==CUST_IDS_NAME_SETTING_279) {
						name = awr.ReadBytes(48);
						// trim also strips the zero bytes that pad a short name.
						device_name = new String(name,StandardCharsets.UTF_8).trim();
						break;
					}
				}else {
					if (ids==CUST_IDS_BT_MAIN_SETTING) {
						awr.ReadBytes(4);
						name = awr.ReadBytes(48);
						device_name = new String(name,StandardCharsets.UTF_8).trim();
						break;
					}
				}
				try {
					awr.ReadBytes(size);
				}catch(Exception e) {
					throw e;
				}
				if(awr.isEOF()) {
					System.out.println("read_end_normal1");
					break;
				}
			}
		}finally {
			if(bais!=null) {
				bais.close();
			}
		}
		if(device_name!=null) {
			return device_name;
		}else {
			throw new Exception("device_name_not_found");
		}
	}
	
	/**
	 * Returns the payload of the first record whose id matches; a 0xFF id or running out of bytes
	 * ends the walk and throws with the id in the message.
	 */
	public static byte[] getDataByID(byte cust_id,byte[] datas) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(datas);// 輸入steam
		AWDataReader awr = new AWDataReader(bais);

		img_header_data_t.read(awr);
		
		while (true) {
			byte ids = awr.ReadByte();
			if(ids==-1) {
				System.out.println("read_end_abnormal");
				break;
			}
			short size = awr.ReadInt16();
			if(ids==cust_id) {
				return awr.ReadBytes(size);
			}else {
				awr.ReadBytes(size);
			}
			if(awr._is.available()<=0) {
				System.out.println("read_end_normal1");
				break;
			}
		}
		throw new Exception("data_not_found, cust_id="+cust_id);
	}
}
