/*
 * Checks and trims firmware images held in byte arrays by parsing their headers through
 * AWDataReader and checking or rewriting their CRC fields. Each method wraps the array in a new
 * ByteArrayInputStream and parses a header. It then uses reset and skip to read the covered ranges
 * again as raw bytes. checkLength guards these reads, so a bad length field ends in an exception.
 * Returned arrays end at the last byte the headers account for, and with isFix the input array
 * itself is changed.
 */
package com.jalbetix.ota;

import com.jalbetix.ota.enum_struct.fs_code_image_header_t;
import com.jalbetix.ota.enum_struct.img_header_data_t;
import com.jalbetix.ota.util.AWDataReader;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Crc16;
import com.jalbetix.ota.util.Crc32;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageStruct {
	/**
	 * 截取头部和image数据。
	 */
	public static byte[] getImage(byte[] image) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(image);
		AWDataReader reader = new AWDataReader(bis);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		img_header_data_t iis = img_header_data_t.read(reader);
		// Rewinds so that header and body are copied from the first byte.
		reader._is.reset();
		checkLength(iis.header_length(), image.length);
		checkLength(iis.image_length, image.length);
		// The sum is taken as long so that two large int lengths cannot overflow past the check.
		checkLength((long)iis.header_length() + iis.image_length, image.length);
		byte[] header = reader.ReadBytes(iis.header_length());
		byte[] body = reader.ReadBytes(iis.image_length);
		bos.write(header);
		bos.write(body);
		return bos.toByteArray();
	}

	/**
	 * 需要计算两个CRC
	 * code_image_header : crc16;
	 * image_length
	 * 
	 */
	public static byte[] computeCRC_MCU_CODE(byte[] data) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		AWDataReader reader = new AWDataReader(bis);
		fs_code_image_header_t fs1 = read_code_image(reader);
		System.out.println("fs_code_image_header_t_2nd,uuid=" + fs1.getUUID());
		
		// End of the first image. Example: _size 48, _image_offset 0 and _image_length 100 give
		// 148; 100 % 16 = 4 adds 12 padding, so the second header starts at 160.
		int skipCount = fs1._size+fs1._image_offset+fs1._image_length;//2nd_boot_loader length
		if((fs1._image_length%16)>0) {
			skipCount += (16-fs1._image_length%16);
			System.out.println("2nd_boot_loader_padding16="+(fs1._image_length%16));
		}
		
		// Returns to the mark that read_code_image set at the start, then moves to the second
		// header.
		reader._is.reset();
		reader._is.skip(skipCount);
		fs_code_image_header_t fs2 = read_code_image(reader);
		System.out.println("fs_code_image_header_t_mcu,uuid=" + fs2.getUUID());
		
		// Adds the second image's header, gap and body to reach the end of the data to keep; no
		// padding is counted for it.
		skipCount += fs_code_image_header_t.struct_len+fs2._image_offset+fs2._image_length;//--->ImageLength
		if(skipCount<0 || skipCount>data.length)throw new Exception("image length error");

		System.out.println("\t*********raw_len=" + data.length);
		System.out.println("\t*********get_len=" + skipCount);
		System.out.println("\t*********percent="+ (Math.round(skipCount * 100.0 / data.length)) + "%");
		ByteArrayInputStream bisOut = new ByteArrayInputStream(data);
		reader = new AWDataReader(bisOut);
		// A new array holding the first skipCount bytes.
		return reader.ReadBytes(skipCount);
	}
	
	/**
	 * 读取fs_code_image头并校验头部和body的CRC，读取后位置在body末尾。
	 */
	public static fs_code_image_header_t read_code_image(AWDataReader reader) throws Exception {
		// Marks where the header starts so that reset comes back there after parsing.
		reader._is.mark(0);
		fs_code_image_header_t fs = fs_code_image_header_t.read(reader,false);
		reader._is.reset();//assume rewind = true;
		// The first 16 header bytes are left out; the header CRC covers the rest of the header
		// plus the gap before the body, _size - 16 + _image_offset bytes.
		reader._is.skip(16);

		checkLength((long)fs._size-16+fs._image_offset, reader._is.available());
		byte[]	frontBs = reader.ReadBytes(fs._size-16+fs._image_offset);
		short crc16 = Crc16.ComputeCRC16(frontBs);

		System.out.println("code_front_crc_old="+BitConverter.ToString(BitConverter.GetBytes(fs._crc16)));
		System.out.println("code_front_crc_new="+BitConverter.ToString(BitConverter.GetBytes(crc16)));
		if(crc16!=fs._crc16) {
			throw new Exception("CRC Error");
		}

		checkLength(fs._image_length, reader._is.available());
		// The body follows right after, so the stream ends just past it.
		byte[]	bodyBs = reader.ReadBytes(fs._image_length);
		short crc16_v2 = Crc16.ComputeCRC16(bodyBs);

		System.out.println("code_body_crc_old="+BitConverter.ToString(BitConverter.GetBytes(fs._image_encrypt_crc16)));
		System.out.println("code_body_crc_new="+BitConverter.ToString(BitConverter.GetBytes(crc16_v2)));

		if(crc16_v2!=fs._image_encrypt_crc16) {
			throw new Exception("Image Encrypt CRC Error");
		}

		return fs;
	}
	
	public static byte[] computeCRC_IMG_CODE(byte[] data,boolean isFix) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		AWDataReader reader = new AWDataReader(bis);
		fs_code_image_header_t fs = fs_code_image_header_t.read(reader,false);
		// Version 5 headers use crc32_LSB16 for both checks in place of Crc16.
		boolean isBle = (fs._version==5);
		reader._is.reset();//assume rewind = true;
		reader._is.skip(16);
		// Caps the front range at 1 MiB before it is read.
		if((fs._image_offset + 16 + 16) > (1024*1024)) {
			throw new Exception("[error]image_offset="+fs._image_offset+",size="+fs._size);
		}
		checkLength((long)fs._image_offset + 16 + 16, reader._is.available());
		// Takes _image_offset + 32 bytes after the first 16.
		byte[]	frontBs = reader.ReadBytes(fs._image_offset + 16+16);
		
		short crc16 ;
		if(isBle)
			crc16 = Crc32.crc32_LSB16(frontBs);
		else
			crc16 = Crc16.ComputeCRC16(frontBs);

		System.out.println("code_front_crc_old="+BitConverter.ToString(BitConverter.GetBytes(fs._crc16)));
		System.out.println("code_front_crc_new="+BitConverter.ToString(BitConverter.GetBytes(crc16)));
		
		// With isFix a wrong header CRC is allowed, since it is computed again below.
		if(!isFix && crc16!=fs._crc16) {
			throw new Exception("CRC Error");
		}
		
		checkLength(fs._image_length, reader._is.available());
		byte[]	bodyBs = reader.ReadBytes(fs._image_length);
		short crc16_v2;
		if(isBle)
			crc16_v2 = Crc32.crc32_LSB16(bodyBs);
		else
			crc16_v2 = Crc16.ComputeCRC16(bodyBs);

		System.out.println("code_body_crc_old="+BitConverter.ToString(BitConverter.GetBytes(fs._image_encrypt_crc16)));
		System.out.println("code_body_crc_new="+BitConverter.ToString(BitConverter.GetBytes(crc16_v2)));

		// The body CRC is written first, so the header CRC computed below hashes the new bytes 46
		// and 47 when they fall in its range.
		if(isFix) {
			byte[] bsnew = BitConverter.GetBytes(crc16_v2);
			data[46] = bsnew[0];
			data[47] = bsnew[1];
		}
		else {
			if(crc16_v2!=fs._image_encrypt_crc16) {
				throw new Exception("Image Encrypt CRC Error");
			}
		}
		
		if(isFix) {
			//修正过FileCrc，需要重新计算在fs_code_image_header_t crc16
			ByteArrayInputStream bis_crc = new ByteArrayInputStream(data);
			AWDataReader readerCrc = new AWDataReader(bis_crc);
			fs = fs_code_image_header_t.read(readerCrc,false);
			readerCrc._is.reset();//assume rewind = true;
			readerCrc._is.skip(16);
			checkLength((long)fs._size-16+fs._image_offset, readerCrc._is.available());
			frontBs = readerCrc.ReadBytes(fs._size-16+fs._image_offset);
			short crcnew = isBle?Crc32.crc32_LSB16(frontBs):Crc16.ComputeCRC16(frontBs);
			byte[] bsnew = BitConverter.GetBytes(crcnew);
			System.out.println("code_front_crc_new="+BitConverter.ToString(bsnew));
			
			data[14] = bsnew[0];
			data[15] = bsnew[1];
		}
		
		// Kept length is 48 header bytes plus gap and body; offset 0 and length 1000 give 1048.
		int skipCount = 32+16+fs._image_offset+fs._image_length;//--->ImageLength
		if(skipCount<0 || skipCount>data.length)throw new Exception("image length error");

		System.out.println("\t*********percent="+ (Math.round(skipCount * 100.0 / data.length)) + "%");
		// Returns the same array, not a copy, when nothing is trimmed.
		if(data.length==skipCount)return data;//没有改变长度
		
		byte[] newData = new byte[skipCount];
		System.arraycopy(data, 0, newData, 0, skipCount);
		System.out.println("\t[data_trim]"+data.length+"->"+newData.length);
		return newData;
	}
	/**
	 * 
	 * @param isFix : true:将计算出的CRC写入到data中。
	 */
	public static void computeCRC_IMG_DATA(byte[] data,boolean isFix)throws Exception {
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			AWDataReader reader = new AWDataReader(bis);
			img_header_data_t idt = img_header_data_t.read(reader);
			// The CRC covers image_length + 8 bytes starting at byte 8, checked against
			// data.length - 8 so that the range ends inside the array.
			checkLength((long)idt.image_length+8, data.length-8);
			byte[] bs_crc = new byte[idt.image_length+8];
			bis.reset();
			bis.skip(8);
			if(bis.read(bs_crc)!=bs_crc.length)throw new Exception("read_crc_body_fail");
			short crc_value = Crc16.ComputeCRC16(bs_crc);
			System.out.println("crc_old="+BitConverter.ToString(BitConverter.GetBytes(idt.crc16)));
			System.out.println("crc_new="+BitConverter.ToString(BitConverter.GetBytes(crc_value)));
			if(isFix) {
				bs_crc = BitConverter.GetBytes(crc_value);
				// Stored at bytes 6 and 7, just before the hashed range.
				data[6] = bs_crc[0];
				data[7] = bs_crc[1];
			}
			else {
				if(crc_value!=idt.crc16)throw new Exception("CRC Error");
			}
		}
		catch(Exception e) {
			// Every failure, length errors included, is thrown again with "CRC Error : " in front
			// of its message.
			e.printStackTrace();
			throw new Exception("CRC Error : "+e.getMessage());
		}
	}

	/**
	 * Rejects negative lengths taken from signed fields and any length past what is left; callers
	 * pass sums as long so they cannot overflow.
	 */
	private static void checkLength(long length, long available) throws Exception {
		if(length < 0 || length > available) {
			throw new Exception("image length error");
		}
	}
}
