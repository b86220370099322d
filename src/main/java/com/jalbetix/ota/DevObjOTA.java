/*
 * Drives a device's OTA update and diagnostic protocol by writing framed commands and blocking
 * until a matching reply arrives or a timeout passes. Most commands follow one pattern: register a
 * ResReadInfo matcher, write the frame, then wait in isOTACmdOK or on the matcher's monitor; reply
 * payload starts at byte 13. Memory and register reads send a STORAGE command and then poll
 * MORE_FRAME until enough bytes have come back. A firmware write runs per image: OTA mode, erase,
 * load info, chunked LOAD_MORE frames, a CRC check against the device, then UPDATE, with progress
 * kept in counters that LoadedCount sums.
 */
package com.jalbetix.ota;

import com.jalbetix.ota.cmd_const.CommandType;
import com.jalbetix.ota.cmd_const.GRS_STATUS;
import com.jalbetix.ota.cmd_const.ImageSignature;
import com.jalbetix.ota.cmd_const.OPCODE;
import com.jalbetix.ota.enum_struct.FileSystemTable;
import com.jalbetix.ota.enum_struct.ImageInfo;
import com.jalbetix.ota.enum_struct.RSSI;
import com.jalbetix.ota.util.AWException;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Crc16;
import com.jalbetix.ota.util.Crc32;
import com.jalbetix.ota.util.Utils;
import com.jalbetix.ota.util.VersionCheckUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class DevObjOTA extends DevObj {
	String TAG = "";
	/**
	 * Payload bytes per LOAD_MORE frame; loadMore cuts the firmware into chunks of this size.
	 */
	protected int _block_size = 236;
	/**
	 * Selects the pipelined path in loadMore, which waits for acknowledgement on only some frames
	 * and relies on the inherited _moreFrameCount to confirm all frames afterwards.
	 */
	protected boolean _is_using_buffer = false;
	/**
	 * How many LOAD_MORE frames the buffered path may send before it starts waiting for
	 * acknowledgements.
	 */
	protected int _pre_sent_count = 3;

	/**
	 * Cached chip ID, where 0 means not read yet, so a device whose register really reads 0 is
	 * re-read on every getChipID call.
	 */
	private int _chip_id = 0;
	/**
	 * Polled by readFlash after each incomplete frame; setting it true from another thread makes
	 * readFlash throw "User Abort". readFlash resets it to false on entry.
	 */
	public boolean IsAbortReadFlash = false;
	private boolean _isMoreFrameRunning = false;
	/**
	 * Per-frame counter bumped by send_OTA_CMD_LOAD_MORE and reset to 0 by loadMore; after 128 it
	 * wraps to 1, so values cycle through 1..128.
	 */
	short _transmission = 0;

	/**
	 * OTA opcodes (type 0x06) that the code names no number for, chosen so that no two commands
	 * share one. The others are written as literals: 0x22 STORAGE_WRITE, 0x23 STORAGE_READ,
	 * 0x31 GET_BATTERY, 0x32 GET_RSSI, 0x34 GET_IMAGE_VERSION, 0x35 ERASE_LOAD_REGION,
	 * 0x38 CALC_LOAD_REGION_CRC. A frame is 50 41 06 00, LE16 length of opcode and payload, opcode,
	 * payload.
	 */
	static final byte OP_ECHO = 0x20, OP_GET_FILESYSTEM_TABLE = 0x21, OP_MORE_FRAME = 0x24, OP_OTA_MODE = 0x30,
			OP_GET_GRS_STATUS = 0x33, OP_SET_LOAD_INFO = 0x36, OP_LOAD_MORE = 0x37, OP_CALC_LOAD_REGION_CRC32 = 0x39,
			OP_UPDATE = 0x3A, OP_HANDOVER = 0x3B, OP_REBOOT = 0x3C, OP_REBOOT_AND_POWERON = 0x3D;
	
	/**
	 * Forces the next getChipID call to read the register again.
	 */
	public void clearCacheData(){
		_chip_id = 0;
	}

	public DevObjOTA() {
	}


	public boolean registerMMI(boolean isRead, int timeoutMS) throws Exception {

	    byte[] send_regMMI = new byte[]{};
		byte[] send_unRegMMI = new byte[] {};
		byte[] send_data = isRead ? send_regMMI : send_unRegMMI;
		String cmd_name = isRead ? "RegisterMMI" : "UnRegisterMMI";
		
		// The debug-type matcher is registered before the write so that a reply arriving right
		// after the write can still be matched.
		ResReadInfo rri = addRRI(CommandType.CT_03_DEBUG);
		write(send_data,  cmd_name);
		return rri.isCT03DebugOK((byte) -3,timeoutMS );
		
	}

	public  boolean send_DSP_Command(String cmdName,byte Opfield1_cmd,int ... Opfield3Array) throws Exception
	{
		ResReadInfo rri = addRRI_DSP();
		byte[] headerDSP = {80,65,0x04,0x00,0x00,Opfield1_cmd,0x00,0x00,0x00};
		// A null varargs array is treated as zero parameters; the count is sent as one byte after
		// the header.
		int params_count = Opfield3Array==null?0:Opfield3Array.length;
		List<Byte> sendlist = new ArrayList<>();
		Utils.append(sendlist, headerDSP);
		sendlist.add((byte)params_count);
		if (Opfield3Array != null)
		{
			for (int i : Opfield3Array) {

				Utils.append(sendlist, BitConverter.GetBytes(i));
			}
		}

		byte[] send_data = Utils.toArray(sendlist);
		// The length byte counts everything after the first five bytes; with two int parameters
		// the frame is 9 + 1 + 8 = 18 bytes, so index 4 gets 13. Because of the byte cast, values
		// above 255 keep only their low 8 bits.
		send_data[4]=(byte)(send_data.length-5);
		write(send_data, "[" + cmdName +"]");
		return rri.isDSPCmdOK(2000);
	}
	public boolean send_MMI_command( byte mmi_cmd_code,byte ...argsArray) throws Exception {

		byte[] send_data = new byte[]{};
		if (argsArray != null && argsArray.length > 0)
		{
			send_data = Utils.concat(send_data,argsArray);
			send_data[4]=(byte)(send_data.length-5);
		}

		ResReadInfo rri = addRRI_MMI();

		write(send_data, " [CMD_SENT][" + Utils.toHex(mmi_cmd_code) + "]");

		return rri.isMMICmdOK(2000);
		
	}

	public void checkImageVersionMatch(List<ImageInfo> listImg)
			throws Exception {
		// Reads the MCU code version from the device and hands the comparison to ReadImageFile's
		// static check.
		String version = readImageVersion(ImageSignature.MCU_Code);
		ReadImageFile.checkImageVersionMatch(version, listImg);

	}

	public void checkImageVersionMatch(ReadImageFile readImageFile)
			throws Exception {
		// Reads the chip ID directly rather than through getChipID, so this check never uses the
		// cached value.
		int partno = getPartNo();
		int chipID = readChipID();
		readImageFile.checkImageVersionMatch(partno, chipID);
	}

	// ////////=======================================Method Ext


	public List<Byte> readFlash(int address, int size, int timeoutMS)
			throws Exception {
		// The STORAGE command rounds size up to a multiple of 4, so the returned list can be
		// longer than the size requested here.
		if(!send_OTA_CMD_STORAGE_READ(address, size)){
			throw new Exception("OTA_CMD_STORAGE_READ fail");
		}
		List<Byte> ds = new ArrayList<>();
		long start = System.currentTimeMillis();
		IsAbortReadFlash = false;
		// Marks the polling loop as active; the finally block clears it on success, timeout, abort
		// or error.
		_isMoreFrameRunning = true;
		try {
			int empty_count = 0;
			int empty_max = 3;
			while (true) {
				// The timeout and abort checks run only between frames, and each MORE_FRAME can
				// itself block for up to 5000 ms, so the total time can exceed timeoutMS.
				byte[] data = send_OTA_CMD_MORE_FRAME();
				ds.addAll(Utils.toList(data));
				if (ds.size() >= size) {
					break;
				}else{
					if(System.currentTimeMillis()-start>timeoutMS){
						throw new Exception("read flash timeout");
					}
					
					if(IsAbortReadFlash){
						throw new Exception("User Abort");
					}
				}
				
				// only consecutive empty frames count towards the limit
				if(data.length==0 ){
					empty_count++;
					// For example, three empty replies in a row throw, while empty, data, empty,
					// empty only reaches a count of 2.
					if(empty_count>=empty_max){
						throw new Exception("read data length not enough, "+ds.size()+""+size);
					}
				}else{
					empty_count = 0;
				}
			}
		} finally {
			_isMoreFrameRunning = false;
			
		}

		return ds;
	}

	/**
	 * Returns null if no OK reply arrives within 3000 ms; FileSystemTable is built from the whole
	 * reply, header included.
	 */
	public FileSystemTable send_OTA_CMD_GET_FILESYSTEM_TABLE()
			throws Exception {
		ResReadInfo rri = addRRI_OTA();
		write(new byte[] {'P', 'A', 0x06, 0x00, 0x01, 0x00, OP_GET_FILESYSTEM_TABLE},   "[OTA_CMD_GET_FILESYSTEM_TABLE]");
		if (rri.isOTACmdOK(3000)) {
			return new FileSystemTable(rri.result);
		}
		return null;
	}

	public boolean send_OTA_CMD_ECHO(byte[] send, int maxLen) throws Exception {
		// With 10 bytes and maxLen 4 the loop sends chunks of 4, 4 and 2; input of exactly maxLen
		// bytes goes through the loop as a single chunk. A failed chunk throws, and only the short
		// single-frame path returns false.
		if (send.length < maxLen) {
			return send_OTA_CMD_ECHOimp(send);
		}
		List<Byte> listBuf = new ArrayList<>();

		for (byte b : send) {
			listBuf.add(b);
			if (listBuf.size() == maxLen) {
				if(!send_OTA_CMD_ECHOimp(Utils.toArray(listBuf))){
					throw new Exception("ECHO fail"); 
				}
				listBuf.clear();
			}
		}
		// If maxLen is 0 or negative the size test above never matches, so the whole input leaves
		// here as one frame; an empty input with such a maxLen sends nothing and returns true.
		if (listBuf.size() > 0) {
			if(!send_OTA_CMD_ECHOimp(Utils.toArray(listBuf))){
				throw new Exception("ECHO fail"); 
			}
		}
		return true;
	}

	private boolean send_OTA_CMD_ECHOimp(byte[] send) throws Exception {
		ResReadInfo rri = addRRI_OTA();
		byte[] fix_head = new byte[] {'P', 'A', 0x06, 0x00, 0x00, 0x00, OP_ECHO};
		byte[] sendBuf = new byte[fix_head.length + send.length];
		System.arraycopy(fix_head, 0, sendBuf, 0, fix_head.length);
		System.arraycopy(send, 0, sendBuf, fix_head.length, send.length);
		// The length covers the opcode plus payload and is stored low byte first; a 300-byte
		// payload gives 301, written as 0x2D then 0x01.
		int len = (send.length + 1);
		sendBuf[4] = (byte) (len % 0x100);//LenLow
		sendBuf[5] = (byte) (len / 0x100);


		write(sendBuf, "[OTA_CMD_ECHO]");
		if (!rri.isOTACmdOK(3000)) {
			throw new Exception("No response");
		}
		// The device should echo the payload back after its 13-byte reply prefix; the two are
		// compared byte for byte.
		byte[] res_data = new byte[rri.result.length - 13];
		System.arraycopy(rri.result, 13, res_data, 0, res_data.length);
		boolean ECHO_result_OK = Utils.isSame(send, res_data);
		System.out.println("ECHO_result_OK="+ECHO_result_OK);
		if(!ECHO_result_OK){
			System.out.println("ECHO_send_="+Utils.toHexString(send,-1));
			System.out.println("ECHO_reply="+Utils.toHexString(res_data,-1));
		}
		return ECHO_result_OK;
	}

	public int send_OTA_CMD_GET_BATTERY() throws Exception {
		// Opcode 49 is 0x31. It returns -1 when there is no OK reply or the reply is shorter than
		// 15 bytes, otherwise the 16-bit value at offset 13.
		ResReadInfo rri = send_OTA_CMD((byte) 49, "GET_BATTERY");
		if (rri.isOTACmdOK(3000)) {
			if (rri.result.length >= 15) {
				return BitConverter.ToInt16(rri.result, 13);
			}
		}
		return -1;
	}

	public RSSI send_OTA_CMD_GET_RSSI() throws Exception {
		// If the reply is missing or shorter than 17 bytes, the RSSI object is returned with its
		// fields untouched; otherwise four bytes from offset 13 fill them in order.
		ResReadInfo rri = send_OTA_CMD((byte) 50, "GET_RSSI");
		RSSI rssi = new RSSI();
		if (rri.isOTACmdOK(3000)) {
			if (rri.result.length >= 17) {
				rssi.Left_AP_RSSI = rri.result[13];
				rssi.Right_AP_RSSI = rri.result[14];
				rssi.Left_PTP_RSSI = rri.result[15];
				rssi.Right_PTP_RSSI = rri.result[16];
			}
		}
		return rssi;
	}
	
	public int getChipID() throws Exception {
		if(_chip_id==0){
			
			// Only a non-zero result stays cached, see _chip_id.
			_chip_id = readChipID();
		}
		return _chip_id;
	}

	public int readChipID() throws Exception {
		// Uses the register path (memory flag 0) and needs at least 4 bytes back before converting
		// from offset 0.
		List<Byte> chip_id_buffer = readRegister(0x4001E688, 0x04, 3000);
		if (chip_id_buffer.size() < 4) {
			throw new Exception("Read ChipID fail");
		}
		return BitConverter.ToInt32(Utils.toArray(chip_id_buffer), 0);
	}

	public String readImageVersion(byte[] imageSignature) throws Exception {
		// A null or empty signature returns "" without contacting the device.
		if (imageSignature == null || imageSignature.length == 0) {
			return "";
		}

		ResReadInfo rri = send_OTA_CMD_GET_IMAGE_VERSION(
				OPCODE.Image_version, imageSignature);
		if (!rri.IS_OK) {
			throw new Exception("read_image_version_fail");
		}

		StringBuilder versionStr = new StringBuilder();
		// Each reply byte from offset 13 is printed as signed decimal and joined with dots: bytes
		// 1, 2, 3 give "1.2.3", and a byte 0xC8 prints as -56.
		for (int i = 13, count = rri.result.length; i < count; i++) {
			if (versionStr.length() > 0) {
				versionStr.append(".");
			}
			versionStr.append(rri.result[i]);
		}
		return versionStr.toString();
	}

	private ResReadInfo send_OTA_CMD_GET_IMAGE_VERSION(OPCODE type,
			byte[] imageSignature) throws Exception {
		System.out.println(TAG + " send_OTA_CMD_GET_IMAGE_VERSION="
				+ new String(imageSignature));

		// The signature needs at least two bytes, and only the first two are sent, after the
		// OPCODE value.
		byte header1 = imageSignature[0];
		byte header2 = imageSignature[1];
		byte[] sendBuf = new byte[] { 'P', 'A', 0x06, 0x00, 0x04, 0x00, 0x34,
				(byte) type.getValue(), header1, header2 };

		ResReadInfo rri = addRRI_OTA();

		write(sendBuf, "[OTA_CMD_GET_IMAGE_VERSION]");
		// The wait result is not checked here; callers read rri.IS_OK.
		rri.isOTACmdOK(5000);
		return rri;
	}

	public int getPartNo() throws Exception {
		List<Byte> b_cid = readRegister(0x4001CEE0, 4, 5000);
		int cid = BitConverter.ToInt32(Utils.toArray(b_cid), 0);
		// Takes bits 5 to 12 of the register value; for example, 0x1FE0 shifted right by 5 is
		// 0xFF, giving part number 255.
		return (cid >> 5) & 0xFF;
	}

	public List<Byte> readRegister(int address, int size, long timeoutMS)
			throws Exception {
		// Unlike readFlash, this loop has no abort flag, no empty-frame limit and does not set
		// _isMoreFrameRunning; it ends only when enough bytes arrive or the timeout passes.
		if(!send_OTA_CMD_STORAGE(address, size, false, false)){
			throw new Exception("OTA_CMD_STORAGE_READ fail");
		}
		List<Byte> ds = new ArrayList<>();
		long start = System.currentTimeMillis();

		while (true) {

			byte[] data = send_OTA_CMD_MORE_FRAME();
			for (int i = 0; i < data.length; i++) {
				ds.add(data[i]);
			}
			if (ds.size() >= size) {
				break;
			}else{
				if(System.currentTimeMillis()-start>timeoutMS){
					throw new Exception("read register timeout");
				}
			}
		}

		return ds;
	}

	private byte[] send_OTA_CMD_MORE_FRAME() throws Exception {
		ResReadInfo rri = addRRI_OTA();

		write(new byte[] {'P', 'A', 0x06, 0x00, 0x01, 0x00, OP_MORE_FRAME},  "[CMD_MORE_FRAME][READ]");
		if (!rri.isOTACmdOK(5000)) {

			throw new Exception("CMD_MORE_FRAME_READ fail");
		}
		// Strips the 13-byte reply prefix; an OK reply with no data yields an empty array, which
		// readFlash counts as an empty frame.
		byte[] data = new byte[rri.result.length - 13];
		for (int i = 13; i < rri.result.length; i++) {
			data[i - 13] = rri.result[i];
		}
		return data;
	}

	// send_OTA_CMD_STORAGE_READ
	private boolean send_OTA_CMD_STORAGE_READ(int address, int size)
			throws Exception {
		return send_OTA_CMD_STORAGE(address, size, false, true);
	}

	// send_OTA_CMD_STORAGE_WRITE
	private boolean send_OTA_CMD_STORAGE_WRITE(int address, int size)
			throws Exception {
		return send_OTA_CMD_STORAGE(address, size, true, true);
	}

	// send_OTA_CMD_STORAGE_
	private boolean send_OTA_CMD_STORAGE(int address, int size, boolean is_write, boolean is_mem)
			throws Exception {

		// 0x22 writes and 0x23 reads; length 0x0a covers the opcode, the memory flag byte, a
		// 4-byte address and a 4-byte size.
		int opcode = is_write ? 0x22 : 0x23;
		String cmd_name =  (is_write ? "OTA_CMD_STORAGE_WRITE" : "OTA_CMD_STORAGE_READ") + ",len=" + size;
		// A misaligned address throws before anything is sent.
		if (address % 4 != 0) {
			throw new Exception("address must be multiple of 4");
		}

		// Rounds size up to a multiple of 4, so 6 becomes 8 and 8 stays 8; cmd_name was built
		// earlier and logs the size as passed in.
		if (size % 4 != 0) {
			size += 4 - (size % 4);
		}
		byte mem = (byte) (is_mem ? 1 : 0);
		ResReadInfo rri = addRRI_OTA();
		byte[] sendBuf = new byte[] { 'P', 'A', 0x06, 0x00, 0x0a, 0x00,
				(byte) opcode, mem };

		ByteArrayOutputStream memorizer = new ByteArrayOutputStream();
		memorizer.write(sendBuf);
		memorizer.write(BitConverter.GetBytes(address));
		memorizer.write(BitConverter.GetBytes(size));

		write(memorizer.toByteArray(), cmd_name);

		return rri.isOTACmdOK(5000);
	}

	public boolean send_OTA_CMD_REBOOT(byte bootCode) throws Exception {
		ResReadInfo rri = addRRI_OTA();
		// The boot code is passed through as the single payload byte.
		write(new byte[] {'P', 'A', 0x06, 0x00, 0x02, 0x00, OP_REBOOT, bootCode}, "[OTA_CMD_REBOOT]");
		return rri.isOTACmdOK(5000);
	}
	
	public boolean send_OTA_CMD_REBOOT_AND_POWERON(byte chk) throws Exception {
		ResReadInfo rri = addRRI_OTA();
		write(new byte[] {'P', 'A', 0x06, 0x00, 0x02, 0x00, OP_REBOOT_AND_POWERON, chk},  "[OTA_CMD_REBOOT]");
		return rri.isOTACmdOK(5000);
	}

	public boolean send_OTA_CMD_HANDOVER(int timeout) throws Exception {
		ResReadInfo rri = send_OTA_CMD_HANDOVER_imp(timeout);
		if (rri.IS_OK) {
			// Success means a reply of exactly 12 bytes with byte 11 equal to 0.
			if (rri.result.length == 12 && rri.result[11] == 0) {
				return true;
			}
		}

		if (rri.IS_OK) {
			// Only a 12-byte reply with a non-zero status byte earns one retry; a timeout or
			// another reply length returns false straight away.
			if (rri.result.length == 12 && rri.result[11] != 0) {
				System.out.println(TAG  +"retry_handover" );
				rri = send_OTA_CMD_HANDOVER_imp(timeout);
				if (rri.IS_OK) {
					if (rri.result.length == 12 && rri.result[11] == 0) {
						return true;
					}
				}

			}
		}

		return false;
	}

	private ResReadInfo send_OTA_CMD_HANDOVER_imp(int timeout)
			throws Exception {
		ResReadInfo rri = new ResReadInfo();
		
		// The matcher is built by hand from four positions and four expected bytes instead of
		// through addRRI_OTA.
		rri.match_seq = new int[] { 0, 0x01,
				0x02, 0x0A };
		
		rri.match_data = new byte[] {0x50, 0x49, 0x01, 0x06};

		addRRI(rri);

		write(new byte[] {'P', 'A', 0x06, 0x00, 0x01, 0x00, OP_HANDOVER},"[OTA_CMD_HANDOVER]");
		
		// The wait is skipped if the reply already set IS_OK before this block; an interrupt is
		// printed and the matcher is returned in whatever state it holds.
		synchronized (rri) {
			if (!rri.IS_OK) {

				try {
					rri.wait(timeout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rri;
	}
	


	/**
	 * _loadedCount holds the bytes of finished images and _loadMoreCount the bytes sent for the
	 * current image; LoadedCount adds them to give overall progress.
	 */
	private int _loadMoreCount = 0;
	private int _loadedCount = 0;
	private StringBuilder _sbRetryException = new StringBuilder();
	
	
	public void resetCount() {
		_loadMoreCount = 0;
		_loadedCount =0;
		_sbRetryException = new StringBuilder();
	}
	public int LoadedCount(){
		return _loadMoreCount+_loadedCount;
	}
	public String getRetryException(){
		return _sbRetryException.toString();
	}

	public void writeFlashOTA2(ReadImageFile imageFile) throws Exception {
		// Checks the file against part number and chip ID before any image is written.
		checkImageVersionMatch(imageFile);
		List<ImageInfo> listIMG = imageFile.getListImageInfo();
		writeFlashOTA2(listIMG);
	}


	public void writeFlashOTA2(List<ImageInfo> listIMG ) throws Exception {
		
		_loadedCount = 0;
		_loadMoreCount = 0;
		ReadImageFile imageFile = new ReadImageFile();
		String img_ver = readImageVersion(ImageSignature.MCU_Code);

		try {
			// A version mismatch raised as AWException is only printed, so writing continues
			// anyway.
			imageFile.checkImageVersionMatch(0, img_ver, listIMG);
		} catch (AWException e) {

			e.printStackTrace();
		}

		for (ImageInfo info : listIMG) {
			
			try {
				System.out.println(TAG + "[writeFlashOTA2]"+ info.name.toString() + "=" + info.data.length);
				writeFlashOTA2(info.data);
			} catch (Exception e) {
				e.printStackTrace();
				if(_sbRetryException.length()>0){
					_sbRetryException.append("\r\n");
				}
				_sbRetryException.append("Retry_"+info.name+"="+e.getMessage());
				System.out.println(TAG + "[writeFlashOTA2_retry]"+  info.name.toString() + "=" + info.data.length);
				writeFlashOTA2(info.data);
			}
			// For images of 1000 and 500 bytes, LoadedCount during the second image is 1000 plus
			// the bytes sent so far.
			_loadedCount += info.data.length;
			_loadMoreCount = 0;
		}
		
	}

	private void writeFlashOTA2(byte[] firmData) throws Exception {

		_loadMoreCount = 0;

		// The steps run in a fixed order: OTA mode, erase, load info with the full length, data,
		// CRC check, then UPDATE. UPDATE is sent only after the CRC matches, because a mismatch
		// throws first.
		send_OTA_MODE(true);

		if (!send_OTA_CMD_ERASE_LOAD_REGION()) {
			throw new Exception("Erase load region fail");
		}

		byte bnvds_addr = 0;
		int fwLen = firmData.length;

		if (!send_OTA_CMD_SET_LOAD_INFO(bnvds_addr, fwLen)) {
			throw new Exception("CMD_SET_LOAD_INFO fail");
		}

		loadMore(firmData);
		
		// Chips that VersionCheckUtil.is279 accepts are checked with a 32-bit MPEG-2 CRC, all
		// others with a 16-bit CRC; the chip ID comes from the cache.
		if(VersionCheckUtil.is279(getChipID())){
			int cal_crc32 = Crc32.crc32_mpeg2(firmData);
			int read_crc32 = send_OTA_CMD_CALC_LOAD_REGION_CRC32(fwLen);
			System.out.println(""+ BitConverter.ToString(cal_crc32));
			System.out.println(""+ BitConverter.ToString(read_crc32));
			if (read_crc32 != cal_crc32) {
				throw new Exception("CRC32 Error");
			}
		}else{
			short cal_crc  = Crc16.ComputeCRC16(firmData);	
			short read_crc = send_OTA_CMD_CALC_LOAD_REGION_CRC(fwLen);

			System.out.println(TAG + "" +BitConverter.ToString(BitConverter.GetBytes(cal_crc)));
			System.out.println(TAG + "" +BitConverter.ToString(BitConverter.GetBytes(read_crc)));
			if (read_crc != cal_crc) {
				throw new Exception("CRC Error");
			}
		}
			

		

		if (!send_OTA_CMD_UPDATE(bnvds_addr)) {
			throw new Exception("OTA_CMD_UPDATE fail");
		}
	}
	 
	private short send_OTA_CMD_CALC_LOAD_REGION_CRC(int size)
			throws Exception {
		// Opcode 56 is 0x38. Length 5 is the opcode plus the 4-byte size, and the reply needs at
		// least 15 bytes to hold the 16-bit CRC at offset 13.
		ResReadInfo rri = addRRI(CommandType.CT_06_OTA, (short) 56);
		ByteArrayOutputStream memorizer = new ByteArrayOutputStream();
		memorizer.write(new byte[] {'P', 'A', 0x06, 0x00, 0x05, 0x00, 0x38});
		memorizer.write(BitConverter.GetBytes(size));
		write(memorizer.toByteArray(), "[CMD_CALC_LOAD_REGION_CRC]");
		if (!rri.isOTACmdOK(5000)) {
			
			throw new Exception("No CRC response");
		}
		if (rri.result.length < 15) {
			throw new Exception("CRC response empty");
		}
		return BitConverter.ToInt16(rri.result, 13);
	}

	private int send_OTA_CMD_CALC_LOAD_REGION_CRC32(int size)
			throws Exception {
		ResReadInfo rri = addRRI_OTA();
		ByteArrayOutputStream memorizer = new ByteArrayOutputStream();
		memorizer.write(new byte[] {'P', 'A', 0x06, 0x00, 0x05, 0x00, OP_CALC_LOAD_REGION_CRC32});
		memorizer.write(BitConverter.GetBytes(size));
		write(memorizer.toByteArray(),   "[CMD_CALC_LOAD_REGION_CRC32]");
		if (!rri.isOTACmdOK(5000)) {
			throw new Exception("No CRC response");
		}
		// The 32-bit CRC at offset 13 needs a reply of at least 17 bytes.
		if (rri.result.length < 17) {
			throw new Exception("No CRC response");
		}
		return BitConverter.ToInt32(rri.result, 13);
	}

	private boolean send_OTA_CMD_UPDATE(byte bnvds_addr) throws Exception {
		ResReadInfo rri = new ResReadInfo();		
		rri.match_seq = new int[]{0, 0x01,
						0x02,0x0A,11};
		// Besides the header positions, the matcher expects the opcode with its high bit set (0x3A
		// | 0x80 = 0xBA) at position 11.
		rri.match_data=new byte[] {0x50, 0x49, 0x01, 0x06, (byte) (OP_UPDATE | 0x80)};
		addRRI(rri);
		write(new byte[] {'P', 'A', 0x06, 0x00, 0x02, 0x00, OP_UPDATE, bnvds_addr},"[OTA_CMD_UPDATE]");
		// Waits up to 10000 ms; unlike the handover wait, an interrupt here propagates to the
		// caller.
		synchronized (rri) {
			if (!rri.IS_OK) {
				rri.wait(10000);
			}
		}
	
		return rri.IS_OK;
	}


	private void loadMore(byte[] firmData) throws Exception {
		_loadMoreCount = 0;
		System.out.println(TAG + " block_size="+_block_size );

		_transmission = 0;

		try {
			// Splits the firmware into _block_size chunks using Utils.formBatch. In the unbuffered
			// path below, every frame waits for its acknowledgement.
			List<byte[]> listBatch = Utils.formBatch(firmData, _block_size,
					true);
	
			if (!_is_using_buffer) {
				for (byte[] batchBuf : listBatch) {
					send_OTA_CMD_LOAD_MORE(batchBuf, true);
					_loadMoreCount += batchBuf.length;
				}
				// After the loop, progress is set to the exact firmware length, whatever the chunk
				// lengths summed to.
				_loadMoreCount=firmData.length;
			} else {
				// Switches on counting of LOAD_MORE acknowledgements into _moreFrameCount for the
				// duration of the send.
				_isCountMoreFrame= true;
				_moreFrameCount= 0;
				for (int i = 0; i < listBatch.size(); i++) {
					// only wait for an ACK once more than _pre_sent_count frames are unacknowledged
					boolean isACK = i >= _pre_sent_count;
					// With _pre_sent_count 3, frames 0 to 2 never wait; frame 5 with 2
					// acknowledgements counted gives 5 - 2 = 3, which is not below 3, so it waits.
					if((i-_moreFrameCount)< _pre_sent_count ){
						isACK = false;
					}
					byte[] batchBuf = listBatch.get(i);
					
					if(_isLogTxRx){
						System.out.println(TAG + "TX_count=" + (i + 1)+""+isACK);
					}
					send_OTA_CMD_LOAD_MORE(batchBuf,   isACK);
					_loadMoreCount += batchBuf.length;

				}
				_loadMoreCount=firmData.length;
				
				// Polls up to 200 times at 20 ms intervals, roughly 4 seconds, until the
				// acknowledgements reach the batch count; if they fall short it throws.
				for (int i = 0; i <200; i++) {
					if(_moreFrameCount>=listBatch.size()){
						System.out.println(TAG +  "OK._moreFrameCount="+_moreFrameCount+" ,listBatch="+listBatch.size()+""+i);
						break;
					}
					Thread.sleep(20);
				}
				if(_moreFrameCount<listBatch.size()){
					throw new Exception("more_frame_ack_not_enough, _moreFrameCount="+_moreFrameCount+" ,listBatch.Count="+listBatch.size());
				}
				
			}

		} finally {
			// Counting is switched off on every exit path, errors included.
			_isCountMoreFrame = false;
		}

	}

	/**
	 * Pads the last chunk with 0xFF up to _block_size, while _loadMoreCount counts only real
	 * bytes; 500 bytes with block 236 give two full frames and a last frame of 28 data bytes plus
	 * 208 padding bytes.
	 */
	private void loadMore2(byte[] firmData) throws Exception {
		_loadMoreCount = 0;
		System.out.println(TAG + "block_size=" +_block_size);
		List<Byte> listBatch = new ArrayList<>();
		for (byte c : firmData) {
			listBatch.add(c);
			if (listBatch.size() == _block_size) {
				send_OTA_CMD_LOAD_MORE(Utils.toArray(listBatch), true);
				_loadMoreCount += listBatch.size();
				listBatch.clear();
			}
		}

		if (listBatch.size() > 0) {
			_loadMoreCount += listBatch.size();
			if (listBatch.size() < _block_size) {
				int full_count = _block_size - listBatch.size();
				for (int i = 0; i < full_count; i++) {
					listBatch.add((byte) -1);
				}
			}
			send_OTA_CMD_LOAD_MORE(listBatch);
		}

	}
	
	private void send_OTA_CMD_LOAD_MORE(List<Byte> sendBuf_list) throws Exception {
		send_OTA_CMD_LOAD_MORE(Utils.toArray(sendBuf_list), true);
	}

	private void send_OTA_CMD_LOAD_MORE(byte[] sendBuf,boolean isACK) throws Exception {

		// A matcher is registered for every frame, even when the reply is not waited for.
		ResReadInfo rri = addRRI_OTA();
		_transmission++;
		if (_transmission > 128) {
			_transmission = 0x01;
		}

		byte[] fix_head = new byte[] {'P', 'A', 0x06, 0x00, 0x00, 0x00, OP_LOAD_MORE};
		ByteArrayOutputStream memorizer = new ByteArrayOutputStream();
		memorizer.write(fix_head);
		memorizer.write(sendBuf);
		byte[] sendBuf2 = memorizer.toByteArray();

		// A 236-byte chunk gives length 237, stored as 0xED then 0x00.
		int len = (sendBuf.length + 1);
		sendBuf2[4] = (byte) (len % 0x100);//LenLow
		sendBuf2[5] = (byte) (len / 0x100);//LenHeigh



		write(sendBuf2,   "[CMD_LOAD_MORE]");
		// Without an acknowledgement wait the frame is fire-and-forget, and buffered loadMore
		// checks completion later through _moreFrameCount.
		if(!isACK){
			 
			return;
		}
		
		if (!rri.isOTACmdOK(5000)) {
			throw new Exception("OTA_CMD_LOAD_MORE fail");

		}

	}

	private ResReadInfo send_OTA_CMD(byte op_code, String cmd_name) throws Exception {
		byte[] sendBuf = new byte[] {'P', 'A', 0x06, 0x00, 0x01, 0x00, op_code};
		ResReadInfo rri = addRRI_OTA();
		write(sendBuf,   "[" + cmd_name + "]");
		// The wait result is ignored here; callers read IS_OK or call isOTACmdOK again.
		rri.isOTACmdOK(5000);
		return rri;
	}

	private boolean send_OTA_CMD_ERASE_LOAD_REGION() throws Exception {
		// Opcode 53 is 0x35 with no payload; the returned status comes from a further isOTACmdOK
		// call on the same matcher.
		ResReadInfo rri = send_OTA_CMD((byte) 53, "ERASE_LOAD_REGION");
		return rri.isOTACmdOK(5000);
	}

	private boolean send_OTA_CMD_SET_LOAD_INFO(byte imgType, int fwLen) throws Exception {
		ResReadInfo rri = addRRI_OTA();
		ByteArrayOutputStream memorizer = new ByteArrayOutputStream();
		// Length 6 is the opcode, the one-byte image type and the 4-byte firmware length.
		memorizer.write(new byte[] {'P', 'A', 0x06, 0x00, 0x06, 0x00, OP_SET_LOAD_INFO});
		memorizer.write(imgType);
		memorizer.write(BitConverter.GetBytes(fwLen));

		write(memorizer.toByteArray(), "[CMD_SET_LOAD_INFO]"+"[len="+fwLen+"]");
		return rri.isOTACmdOK(5000);
	}

	public boolean send_OTA_MODE(boolean isOn) throws Exception {
		// The payload byte is 1 to enter OTA mode and 0 to leave it.
		byte[] sendBuf =new byte[] {'P', 'A', 0x06, 0x00, 0x02, 0x00, OP_OTA_MODE, (byte) (isOn ? 1 : 0)};
		ResReadInfo rri = addRRI_OTA();
		write(sendBuf,  isOn + "");
		return rri.isOTACmdOK(5000);
	}

	public GRS_STATUS send_OTA_CMD_GET_GRS_STATUS() throws Exception{
		ResReadInfo rri = addRRI_OTA();
        write(new byte[] {'P', 'A', 0x06, 0x00, 0x01, 0x00, OP_GET_GRS_STATUS},   "[CMD_GET_GRS_STATUS]");
		if (rri.isOTACmdOK(5000)) {
			if(rri.result.length>=14){				
                // Only the low two bits count; a status byte of 0x06 gives 2, which maps to GRS_L.
                // A missing or short reply gives Unknow.
                byte bRS = (byte)(rri.result[13] & 3);//LS2bit
                if (bRS== 0) return GRS_STATUS.Standalone_L;
                if (bRS== 1) return GRS_STATUS.Standalone_R;
                if (bRS== 2) return GRS_STATUS.GRS_L;
                if (bRS== 3) return GRS_STATUS.GRS_R;			
			}
		}
		return GRS_STATUS.Unknow;

	}

}
