/*
 * Cuts a byte stream from a device into frames and matches them against pending reply waiters, so
 * a sending thread can block until its reply arrives. onDataReceived appends raw bytes to
 * _listBuf, readNext cuts out every complete frame, and checkResReturn handles those frames. It
 * wakes and removes each ResReadInfo whose isOK accepts a frame, collects tracer text while a
 * tracer command runs, and counts load acks when counting is on. Subclasses supply write, and a
 * waiter has to be added with addRRI before the write so that a quick reply is not missed.
 */
package com.jalbetix.ota;

import com.jalbetix.ota.cmd_const.CommandType;
import com.jalbetix.ota.util.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public abstract class DevObj {
	String TAG = "aw_ota";
	/**
	 * Received bytes not yet cut into a frame; fetchNext removes them from the front.
	 */
	protected List<Byte>		_listBuf = new ArrayList<Byte>();
	/**
	 * Pending reply matchers guarded by this; an entry leaves when matched or once 20 seconds have
	 * passed, checked only when new frames arrive.
	 */
	protected List<ResReadInfo>	_listRRI = new ArrayList<ResReadInfo>();
	private boolean				_isTracerCmd = false;
	/**
	 * Reply text collected while write_tracer_res runs, null otherwise.
	 */
	private StringBuilder		_sbTracerRes = null;//out_device_log
	/**
	 * When set, checkResReturn adds one to _moreFrameCount for each OTA load ack.
	 */
	protected boolean			_isCountMoreFrame = false;
	protected int				_moreFrameCount = 0;
	protected boolean			_isLogTxRx = true;
	
	public ResReadInfo addRRI(byte cmd_m,short cmd_m_down)
	{
		ResReadInfo rri = new ResReadInfo();
		// Pairs positions 0, 1, 2, 10 and 11 with the values below, so byte 11 must be the
		// sub-command with its top bit set; for cmd_m_down 0x05 that byte is 0x85.
		rri.match_seq = new int[]{0,1,2,10,11};						//ignore check length
		rri.match_data = new byte[]{0x50,0x49,0x01,cmd_m,(byte)(cmd_m_down|0x80)};
		synchronized(this){
			_listRRI.add(rri);
		}
		return rri;
	}
	public ResReadInfo addRRI(byte cmd_m)
	{
		ResReadInfo rri = new ResReadInfo();
		// Same match without byte 11, so a reply to any sub-command of cmd_m fits.
		rri.match_seq = new int[]{0,1,2,10};						
		rri.match_data = new byte[]{0x50,0x49,0x01,cmd_m};
		synchronized(this){
			_listRRI.add(rri);
		}
		return rri;
	}
	public void addRRI(ResReadInfo rri)
	{
		synchronized(this){
			_listRRI.add(rri);
		}
	}
	public ResReadInfo addRRI_OTA()
	{
		return addRRI(CommandType.CT_06_OTA);
	}
	public ResReadInfo addRRI_MMI()
	{
		return addRRI(CommandType.CT_07_MMI);
	}
	public ResReadInfo addRRI_DSP()
	{
		return addRRI((byte)0x04);
	}
	public void onDataReceived(byte[] data) {		
		if(_isLogTxRx)System.out.println(TAG+"[RW]"+Utils.toHexString(data,-1));
		for(byte b:data) {
			_listBuf.add(b);
		}
		// An incomplete frame stays in _listBuf until the next call.
		List<byte[]> lsReceive = readNext();
		if(lsReceive.size()==0)return;
		checkResReturn(lsReceive);
		if(_isLogTxRx) {
			for(byte[] b:lsReceive) {
				System.out.println(TAG+"[RX]"+Utils.toHexString(b,-1));
			}
		}
	}
	
	boolean isOTA(byte[] data) {
		if(data==null)return false;
		if(data.length < 13)return false;
		return (data[0]==0x50 && data[1]==0x49 && data[2]==1 && data[10]==0x06 && data[12]==0);
	}
	boolean isTracerRes(byte[] data) {
		if(data==null)return false;
		if(data.length <= 12)return false;
		return (data[0]==0x50 && data[1]==0x49 && data[2]==1 && data[10]==0x02);
	}
	
	/**
	 * 发送tracer命令并收集返回的tracer文本
	 */
	public String	write_tracer_res(String str)	throws Exception
	{
		try {
			// The flag and buffer let checkResReturn append reply text while write_tracer blocks;
			// finally clears both even when the command fails.
			_isTracerCmd = true;
			_sbTracerRes = new StringBuilder();
			boolean bok = write_tracer(str);
			if(!bok)throw new Exception("tracer no response");
			String result = _sbTracerRes==null?"":_sbTracerRes.toString();
			System.out.println(TAG+" [write_tracer_result]"+result);
			return result;
		}
		finally
		{
			_isTracerCmd = false;
			_sbTracerRes = null;
		}
		
	}

	/**
	 * 发送tracer命令，最多等待3秒响应
	 */
	public boolean	write_tracer(String str)	throws Exception
	{
		// Added before the write so that a reply coming right after it is matched; it expects type
		// 0x02 at byte 10 and 0x80 at byte 11.
		ResReadInfo rri = new ResReadInfo();
		rri.match_seq = new int[]{0,1,2,10,11};						//ignore check length
		rri.match_data = new byte[]{0x50,0x49,0x01,0x02,(byte)0x80};
		addRRI(rri);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(new byte[]{0x50,0x41,0x02,0,0});//length
		byte[] bstr = new byte[str.length()];
		// Each char is cut to its low byte.
		for(int ix=0;ix<str.length();ix++)bstr[ix] = (byte)str.charAt(ix);
		baos.write(bstr);
		byte[] frame = baos.toByteArray();
		// Byte 4 holds the payload length as a single byte. For "abc" the frame is 8 bytes and
		// frame[4] = 3.
		frame[4] = (byte)(frame.length - 5);
		
		write(frame,String.format("[write_tracer][%s]", str));

		// Checking IS_OK under the lock skips the wait if the reply already came; otherwise wait
		// ends on notify from checkResReturn or after 3000 ms.
		synchronized(rri) {
			if(!rri.IS_OK) {//wait for result
				rri.wait(3000);
			}
		}
		if(rri.IS_OK) {
			if(rri.result!=null && rri.result.length>11) {
				// Text starts after the 12-byte header, so a 12-byte result would give an empty
				// string.
				byte[] sbs = new byte[rri.result.length-12];
				System.arraycopy(rri.result, 12, sbs, 0, sbs.length);
				String ss = new String(sbs,"UTF-8");
				System.out.println(TAG+" [write_tracer_result]"+ss);
			}
		}
		return rri.IS_OK;
	}
	
	void checkResReturn(List<byte[]> data) {
		if(_isTracerCmd) {
			for(byte[] b : data) {
				if(isTracerRes(b)) {
					try {
						// isTracerRes already required more than 12 bytes, so the length is never
						// negative.
						byte[] sbs = new byte[b.length-12];//byte-header
						System.arraycopy(b, 12, sbs, 0, sbs.length);
						String ss = new String(sbs,"UTF-8");
						_sbTracerRes.append(ss);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		if(_listRRI.size()>0) {
			synchronized(this)
			{
				// Finished entries are gathered and removed after the loop, because removing
				// inside the for-each would throw ConcurrentModificationException.
				List<ResReadInfo> complete_rri = new ArrayList<ResReadInfo>();
				for(ResReadInfo rri:_listRRI)
				{
					if(rri.isOK(data))
					{
						synchronized(rri){
							rri.notify();//wake up
						}
						complete_rri.add(rri);
					}
					else {
						long delta_ms = System.currentTimeMillis()-rri.start;
						// Dropped without notify, so no thread is woken for it.
						if(delta_ms>=20000)complete_rri.add(rri);//remove invalid rri.
					}
				}
				for(ResReadInfo rri:complete_rri)_listRRI.remove(rri);
			}
		}
		// Counts only load acks that isOTA accepts, which requires byte 12 to be 0. The reply to
		// the command before the load can get here after the load began, and is no ack.
		if(_isCountMoreFrame) {
			for(byte[] b : data) {
				if(isOTA(b) && b[11] == (byte) (DevObjOTA.OP_LOAD_MORE | 0x80)) {
					_moreFrameCount++;
				}
			}
		}
	}
	public List<byte[]>	readNext() {
		List<byte[]> lstBuf = new ArrayList<byte[]>();
		while(_listBuf.size()>0) {
			byte[] bufnext = fetchNext();
			if(bufnext==null)break;
			lstBuf.add(bufnext);
		}
		return lstBuf;
	}

	private byte[]		fetchNext() {
		// A frame needs at least the 10-byte header, whose bytes 8 and 9 hold the payload length.
		if(_listBuf.size()<10)return null;
		if(_listBuf.get(0)!=0x50 || _listBuf.get(1)!=0x49) {
			// drop bytes up to the next frame header
			int next_pos = _listBuf.size();
			// If no 0x50 0x49 pair is found, every buffered byte is dropped; stopping at size-1
			// keeps ix+1 in range.
			for(int ix=0;ix<_listBuf.size()-1;ix++) {
				if(_listBuf.get(ix)==0x50 && _listBuf.get(ix+1)==0x49) {
					next_pos = ix;
					break;
				}
			}
			byte[] data = new byte[next_pos];
			for(int ix=0;ix<data.length;ix++) {
				data[ix] = _listBuf.remove(0);
			}
			System.err.println(TAG+"[ERROR1]"+Utils.toHexString(data,-1));
		}
		// Checked again because dropping bytes may leave fewer than 10.
		if(_listBuf.size()<10)return null;
		
		// Example: 0x05 0x00 at bytes 8 and 9 give a 15-byte frame; with fewer bytes buffered
		// nothing is removed.
		int pkg_len = get2byteInt(_listBuf,8)+10;
		if(_listBuf.size() < pkg_len)return null;
		byte[] dataNext = new byte[pkg_len];
		for(int ix=0;ix<dataNext.length;ix++) {
			dataNext[ix] = _listBuf.remove(0);
		}
		return dataNext;
	}

	int get2byteInt(List<Byte> lst,int start_pos) {
		// Little-endian with the top two bytes zero, so the result lies from 0 to 65535; 0x34 0x12
		// gives 0x1234 = 4660.
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(lst.get(start_pos));
		buf.put(lst.get(start_pos+1));
		buf.put((byte)0);
		buf.put((byte)0);
		return buf.getInt(0);
	}

	public abstract void write(byte[] data,String log) throws Exception;
}
