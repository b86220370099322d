/*
 * Maps between image identifiers and the signature bytes used in image headers and file-system
 * table entries. Four-byte arrays identify whole images and are compared as 32-bit integers.
 * Two-byte tags name individual images: getImageName turns a tag into an ImageName and
 * getImageSignature goes the other way. The arrays are public, static and mutable, and the lookups
 * hand them out directly, so all callers share the same instances.
 */
package com.jalbetix.ota.cmd_const;

import com.jalbetix.ota.enum_struct.FileSystemTable.FileElement;
import com.jalbetix.ota.enum_struct.FileSystemTable.ImageName;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Utils;

public class ImageSignature {
	
	public static byte[] IMAGE_CODE = { 0x50, 0x58, 0x41, 0x54 };
	public static byte[] IMAGE_AWDC = { 0x41, 0x57, 0x44, 0x43 };
	public static byte[] IMAGE_DATA = { 0x50, 0x58, 0x44, 0x43 };
	/**
	 * Two-byte tags, matched against the two bytes BitConverter.GetBytes produces from a 16-bit
	 * name field.
	 */
	public static byte[] MCU_Code = { 0x4D, 0x43 };
	public static byte[] DSP_Code = { 0x44, 0x43 };
	public static byte[] DSP1_Dynamic_Code = { 0x44, 0x33 };
	public static byte[] DSP_Parameter = { 0x44, 0x50 };
	public static byte[] Audio_Data = { 0x41, 0x44 };
	public static byte[] DSP2_Code = { 0x44, 0x32 };
	public static byte[] MP = { 0x4D, 0x50 };
	public static byte[] CUST_DATA = { 0x43, 0x54 };
	public static byte[] CUST_0 = { 0x43, 0x30 };
	public static byte[] CUST_1 = { 0x43, 0x31 };
	public static byte[] CUST_2 = { 0x43, 0x32 };
	public static byte[] CUST_3 = { 0x43, 0x33 };
	public static byte[] OTA_Tmp = { 0x4F, 0x54 };

	/**
	 * Each array is converted with the same BitConverter.ToInt32, so the caller's int must come
	 * from the same byte order to match; either of the two arrays counts as a code image.
	 */
	public static boolean isCodeImage(int signature) throws Exception {
		if ( BitConverter.ToInt32(IMAGE_CODE,0) == signature || BitConverter.ToInt32(IMAGE_AWDC,0) == signature) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isDataImage(int signature) throws Exception {
		if (BitConverter.ToInt32(IMAGE_DATA,0) == signature) {
			return true;
		} else {
			return false;
		}

	}


	/**
	 * Tags are tested in a fixed order and the first match wins; tags with no branch here, such as
	 * DSP1_Dynamic_Code and OTA_Tmp, fall through to UNKNOW like any unmatched value.
	 */
	public static ImageName getImageName(short name) {
		byte[] b = BitConverter.GetBytes(name);

		if (Utils.isSame(b, MCU_Code)) {
			return ImageName.MCU_CODE;
		} else if (Utils.isSame(b, DSP_Code)) {
			return ImageName.DSP_CODE;
		} else if (Utils.isSame(b, DSP2_Code)) {
			return ImageName.DHA_CODE;
		} else if (Utils.isSame(b, CUST_DATA)) {
			return ImageName.CUST_DEFAULT;
		} else if (Utils.isSame(b, DSP_Parameter)) {
			return ImageName.DSP_PARAM;
		} else if (Utils.isSame(b, MP)) {
			return ImageName.MP_DATA;
		}else if (Utils.isSame(b, Audio_Data)) {
				return ImageName.AUDIO_DATA;
		}else if (Utils.isSame(b, CUST_0)) {
			return ImageName.Customer0;
		}else if (Utils.isSame(b, CUST_1)) {
			return ImageName.Customer1;
		}else if (Utils.isSame(b, CUST_2)) {
			return ImageName.Customer2;
		}else if (Utils.isSame(b, CUST_3)) {
			return ImageName.Customer3;
		} else {
			return ImageName.UNKNOW;
		}
	}

	/**
	 * Returns the shared static array itself, so writing into the result changes the tag for every
	 * later caller.
	 */
	public static byte[] getImageSignature(FileElement FE) {
		if (FE.name == ImageName.MCU_CODE) {
			return MCU_Code;
		} else if (FE.name == ImageName.DSP_CODE) {
			return DSP_Code;
		} else if (FE.name == ImageName.DSP1_DYNAMIC_CODE) {
			return DSP1_Dynamic_Code;
		} else if (FE.name == ImageName.DSP_PARAM) {
			return DSP_Parameter;
		} else if (FE.name == ImageName.AUDIO_DATA) {
			return Audio_Data;
		} else if (FE.name == ImageName.DHA_CODE) {
			return DSP2_Code;
		} else if (FE.name == ImageName.MP_DATA) {
			return MP;
		} else if (FE.name == ImageName.CUST_DEFAULT) {
			return CUST_DATA;
		}else if (FE.name == ImageName.Customer0) {
			return CUST_0;
		}else if (FE.name == ImageName.Customer1) {
			return CUST_1;
		}else if (FE.name == ImageName.Customer2) {
			return CUST_2;
		}else if (FE.name == ImageName.Customer3) {
			return CUST_3;
		}else if (FE.name == ImageName.OTA_Tmp) {
			return OTA_Tmp;
		}
		// NVDS, FF and UNKNOW have no tag, so callers get an empty array rather than null.
		return new byte[0];
	}
}
