/*
 * Turns a firmware buffer into a list of ImageInfo entries and checks that list against a device's
 * part number and MCU version. read accepts either a single image or a 1 MB or 2 MB flash dump.
 * For a dump, optional leading bytes set PA and ECO, and a file system table locates each
 * sub-image. getImage classifies each image and fills its ImageInfo, and read stores the results
 * in _listImageInfo, which every query method reads, so read must run first (the byte[]
 * constructor does this). The checkImageVersionMatch overloads chain a part-number check, then a
 * numeric-to-prefix MCU version mapping, then per-image prefix rules.
 */
package com.jalbetix.ota;

import com.jalbetix.ota.cmd_const.ImageSignature;
import com.jalbetix.ota.enum_struct.Cust_Image;
import com.jalbetix.ota.enum_struct.FileSystemTable;
import com.jalbetix.ota.enum_struct.FileSystemTable.FileElement;
import com.jalbetix.ota.enum_struct.FileSystemTable.ImageName;
import com.jalbetix.ota.enum_struct.ImageInfo;
import com.jalbetix.ota.enum_struct.fs_code_image_header_t;
import com.jalbetix.ota.enum_struct.img_header_data_t;
import com.jalbetix.ota.util.AWDataReader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import static com.jalbetix.ota.enum_struct.FileSystemTable.ImageName.*;
import static com.jalbetix.ota.util.BitConverter.GetBytes;
import static com.jalbetix.ota.util.BitConverter.ToInt16;
import static com.jalbetix.ota.util.Utils.isSame;
import static com.jalbetix.ota.util.Utils.toHexString;

public class ReadImageFile
{
    /**
     * Static, so it is shared by every instance; only the int-version three-argument overload
     * consults it before comparing part numbers.
     */
    public static boolean IS_CHECK_PA_NUNBER = true;

    private List<ImageInfo> _listImageInfo = new ArrayList<ImageInfo>();

    public String Filename = "";
    /**
     * Both stay -1 unless read finds a leading part header in a flash dump; since -1 fails the PA
     * > 0 test, the part-number check is then skipped.
     */
    private short PA = -1, ECO = -1;

    public ReadImageFile()
    {
    }

    public ReadImageFile(byte[] Filedata) throws Exception {
        read(Filedata);
    }


    public void checkImageVersionMatch(int partNo, int MCU_Version) throws Exception {
        checkImageVersionMatch(partNo, MCU_Version, getListImageInfo());
    }

    public void checkImageVersionMatch(int partNo, String MCU_Version) throws Exception {
        checkImageVersionMatch(partNo, MCU_Version, getListImageInfo());
    }

    /**
     * The part number is compared only when the image's PA is positive and partNo exceeds 1: PA=3
     * with partNo=1 passes, while PA=3 with partNo=4 throws.
     */
    public void checkImageVersionMatch(int partNo, int MCU_Version, List<ImageInfo> listImage) throws Exception {
        if (IS_CHECK_PA_NUNBER) {
            if (PA > 0 && partNo > 1)
                if (PA != partNo)
                    throw new Exception("Part No not match");
        }
        checkImageVersionMatch(MCU_Version, listImage);
    }

    public void checkImageVersionMatch(int partNo, String MCU_Version, List<ImageInfo> listImage) throws Exception {
        if (PA > 0 && partNo > 1)
            if (PA != partNo)
                throw new Exception("Part No not match");
        checkImageVersionMatch(MCU_Version, listImage);
    }

    /**
     * Maps a numeric MCU version to the prefix the String overload checks; 0x02791234 lies in the
     * range and becomes "2.". Any unmapped value returns without checking any image.
     */
    public static void checkImageVersionMatch(int MCU_Version, List<ImageInfo> listImage) throws Exception {
        if (MCU_Version == 0x02671111) {
            checkImageVersionMatch("1.2", listImage);
        } else if (MCU_Version == 0x02671222) {
            checkImageVersionMatch("1.3", listImage);
        } else if (MCU_Version >= 0x02790000 && MCU_Version <= 0x02799999) {
            checkImageVersionMatch("2.", listImage);
        }
    }

    /**
     * Prefix "1.2" requires MCU, DSP and DHA code versions starting with "1.2" and forbids a code
     * header on CUST_DEFAULT, DSP_PARAM and AUDIO_DATA. "1.3" requires every version to start with
     * "1.3" and requires that header on those three. "2." requires every version to start with
     * "2." and format_version 5. The first failing image throws, and any other prefix throws.
     */
    public static void checkImageVersionMatch(String MCU_Version, List<ImageInfo> listImage) throws Exception {
        {
            if (MCU_Version.startsWith("1.2")) {
                for (ImageInfo imageInfo : listImage) {
                    if (imageInfo.name == MCU_CODE || imageInfo.name == DSP_CODE || imageInfo.name == DHA_CODE) {
                        if (!imageInfo.image_version.startsWith("1.2")) {
                            throw new Exception("image_version_not_match, " + imageInfo.name.toString() + "(" + imageInfo.image_version + ")");
                        }
                    }
                    if (imageInfo.name == CUST_DEFAULT || imageInfo.name == DSP_PARAM || imageInfo.name == AUDIO_DATA) {
                        if (imageInfo._code_image_header != null) {
                            throw new Exception("image_version_not_match, " + imageInfo.name.toString() + "(" + imageInfo.image_version + ")");
                        }
                    }
                }
            } else if (MCU_Version.startsWith("1.3")) {
                for (ImageInfo imageInfo : listImage) {

                    if (!imageInfo.image_version.startsWith("1.3")) {
                        throw new Exception("image_version_not_match, " + imageInfo.name.toString() + "(" + imageInfo.image_version + ")");
                    }
                    if (imageInfo.name == CUST_DEFAULT || imageInfo.name == DSP_PARAM || imageInfo.name == AUDIO_DATA) {
                        if (imageInfo._code_image_header == null) {
                            throw new Exception("image_version_not_match, " + imageInfo.name.toString() + "(" + imageInfo.image_version + ")");
                        }
                    }
                }
            } else if (MCU_Version.startsWith("2.")) {
                for (ImageInfo imageInfo : listImage) {
                    if (!imageInfo.image_version.startsWith("2.")) {
                        throw new Exception("image_version_not_match, " + imageInfo.name.toString() + "(" + imageInfo.image_version + ")");
                    }
                    if (imageInfo.format_version != 0x05) {
                        throw new Exception("formate_version_not_match, " + imageInfo.name.toString() + "(" + imageInfo.format_version + ")");
                    }
                }
            } else {
                throw new Exception("not_support_mcu_version=" + MCU_Version);
            }
        }
    }

    /**
     * Only images returned by getListImageInfo are counted, so entries with names outside its six
     * are left out of the sum.
     */
    public int ImageLength() {
        int files_len = 0;
        for (ImageInfo imageInfo : getListImageInfo()) {
            files_len += imageInfo.data.length;
        }
        return files_len;
    }


    /**
     * Fixed order, with data images before code images; each name contributes at most the first
     * stored entry that getImageInfo finds.
     */
    public List<ImageInfo> getListImageInfo() {
        List<ImageInfo> newList = new ArrayList<ImageInfo>();
        ImageName[] names = {CUST_DEFAULT, DSP_PARAM, AUDIO_DATA, MCU_CODE, DSP_CODE, DHA_CODE};
        for (ImageName name : names) {
            ImageInfo info = getImageInfo(name);
            if (info != null) {
                newList.add(info);
            }
        }
        return newList;
    }


    public void read(byte[] data) throws Exception {
        // full flash dumps (1 MB or 2 MB), optionally preceded by a part header
        if (data.length != 1048608 && data.length != 1048592 &&
                data.length != 1048576 && data.length != 2097152 && data.length != 2097184) {
            ImageInfo info = getImage(data);
            if (info != null) {
                _listImageInfo.add(info);
            }
        } else {
            // Bytes ahead of the dump form the part header: 1048608 and 2097184 leave 32 bytes,
            // 1048592 leaves 16, and exact 1 MB or 2 MB leaves 0, so no header is read.
            int part_end_index = data.length - 1048576;
            if (data.length >= 2097152) {
                part_end_index = data.length - 2097152;
            }
            AWDataReader input = new AWDataReader(new ByteArrayInputStream(data));

            if (part_end_index > 0) {
                byte[] part_data = input.ReadBytes(part_end_index);
                System.out.println("header=" + toHexString(part_data, 0));
                if (part_data.length >= 2) {
                    // Each header byte is paired with a zero byte so that ToInt16 can turn it into
                    // a short.
                    byte[] tmpPA = {part_data[0], 0x00};
                    PA = ToInt16(tmpPA, 0);

                    byte[] tmpECO = {part_data[1], 0x00};
                    ECO = ToInt16(tmpECO, 0);
                }
                System.out.println("PA=" + PA);
                System.out.println("ECO=" + ECO);
            }
            // Marks the position just after any part header; each element's offset is later
            // skipped from this mark.
            input._is.mark(0);
            byte[] tmp = input.ReadBytes(4);
            FileSystemTable fst = FileSystemTable.findFileSystemTable(input);
            System.out.println("fst=" + fst);
            FileElement[] files = fst.toFileElements();
            for (FileElement elm : files) {
                // A size or offset of -1 marks an absent entry; OTA_Tmp and NVDS regions are also
                // not collected.
                if (elm.size == -1 || elm.offset == -1)
                    continue;
                if (elm.name == ImageName.OTA_Tmp || elm.name == ImageName.NVDS)
                    continue;
                // Rewinds to the mark before each element, so table offsets are taken from the
                // dump start rather than from wherever the previous read stopped.
                input._is.reset();
                input._is.skip(elm.offset);
                tmp = input.ReadBytes(elm.size);
                System.out.println("name=" + elm.name);
                ImageInfo info = getImage(tmp);
                if (info != null) {
                    _listImageInfo.add(info);
                }
            }
        }
    }

    /**
     * Reads item 15 from the customer-default image; bit 0x02 clear means left, so 0x01 gives left
     * and 0x03 gives right. It throws when the image or the item is missing.
     */
    public boolean isLeft() throws Exception {
        ImageInfo cust = getImageInfo(CUST_DEFAULT);
        if (cust == null) throw new Exception("no_cust_data_image");
        byte[] data = Cust_Image.getDataByID((byte) 15, cust.data);
        if (data == null || data.length <= 0) throw new Exception("unknow_left_or_right");
        return (data[0] & 0x02) == 0x00;
    }

    /**
     * True only when more than one image was parsed and both CUST_DEFAULT and DSP_PARAM are among
     * them.
     */
    public boolean isFullImage() {
        return _listImageInfo.size() > 1 && getImageInfo(CUST_DEFAULT) != null && getImageInfo(DSP_PARAM) != null;
    }

    public ImageInfo getImageInfo(ImageName name) {
        for (ImageInfo info : _listImageInfo) {
            if (info.name == name)
                return info;
        }
        return null;
    }

    /**
     * Needs at least 26 bytes, since bytes 24 and 25 are read unconditionally. The checks run in
     * order: data signature from the leading int32, then the MCU marker at bytes 24–25, then code
     * signature. Unrecognised data returns null, and read drops it.
     */
    private ImageInfo getImage(byte[] data) throws Exception {
        int signature;
        byte[] signs = new byte[2];

        signs[0] = data[24];
        signs[1] = data[25];

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        AWDataReader input = new AWDataReader(in);
        signature = input.ReadInt32();
        // Returns the stream to offset 0, since ByteArrayInputStream's default mark is the start;
        // each header parser then reads from the beginning.
        input._is.reset();


        ImageInfo info = new ImageInfo();
        info.data = data;
        //check image format type
        if (ImageSignature.isDataImage(signature)) {
            fetchImageData(info, input, data);
        }
        else if (isSame(signs, ImageSignature.MCU_Code)) {
            fetchMCU(info, input, data);
        }
        else if (ImageSignature.isCodeImage(signature)) {
            fs_code_image_header_t header = fs_code_image_header_t.read(input, true);
            info.image_version = header.ToVersionString();
            info.image_signature = GetBytes(header._image_signature);
            info.format_version = header._version;
            info.optional_data = header.optional_data;
            info.customer_version = header.customer_version;
            info.name = ImageSignature.getImageName(header._image_signature);
            info.is_code_format = true;
            info._code_image_header = header;

            // Replaces the stored data with the buffer returned by computeCRC_IMG_CODE.
            info.data = ImageStruct.computeCRC_IMG_CODE(data, false);
            if(info.name != CUST_DEFAULT && info.name != MP_DATA){
            }
        } else {
            return null;
        }
        return info;
    }

    /**
     * Takes metadata from a second header when one follows the first image body, and otherwise
     * from the first header.
     */
    private void fetchMCU(ImageInfo info, AWDataReader input, byte[] data) throws Exception {
        fs_code_image_header_t header = fs_code_image_header_t.read(input, true);
        //check the next
        fs_code_image_header_t patch = header;
        if (!header.getUUID().equals("patch")) {
            // The body is padded to 16 bytes: with _image_length 1000, 1000 % 16 = 8, so 8 is
            // added. The next header is then read at _size + _image_offset + 1008.
            int hlen = header._size + header._image_offset + header._image_length;
            if (header._image_length % 16 > 0) hlen += (16 - header._image_length % 16);
            input._is.reset();
            input._is.skip(hlen);
            if (!input.isEOF()) {
                patch = fs_code_image_header_t.read(input, true);
            }
        }


        info.image_version = patch.ToVersionString();
        info.name = MCU_CODE;
        info.image_signature = GetBytes(patch._image_signature);
        info.format_version = patch._version;
        info.customer_version = patch.customer_version;
        info.optional_data = patch.optional_data;
        info.is_code_format = true;
        info._code_image_header = patch;
        if (info.name == MCU_CODE) {
            // When no second header was read, patch still refers to the first header and the plain
            // code CRC is used; a distinct patch header selects the MCU CRC.
            if (header.equals(patch)) {
                info.data = ImageStruct.computeCRC_IMG_CODE(data, false);
            } else {
                info.data = ImageStruct.computeCRC_MCU_CODE(data);
            }
        }
    }

    private void fetchImageData(ImageInfo info, AWDataReader input, byte[] data) throws Exception {
        // The return value is discarded.
        ImageStruct.computeCRC_IMG_DATA(data, false);
        {
            img_header_data_t header = img_header_data_t.read(input);
            info.image_version = header.ToVersionString();
            info.image_signature = GetBytes(header.image_signature);
            info.name = ImageSignature.getImageName(header.image_signature);
            info.format_version = header.get_format_version();
            input._is.reset();
            // Trims the stored data to the header length plus the image length, dropping trailing
            // bytes; the percent below logs that share, e.g. 50000 of 200000 bytes prints 25%.
            info.data = input.ReadBytes(header.image_length + header.HeaderLength);

            int percent = (int) (Math.round(info.data.length * 100.0 / data.length));
            System.out.println("\t*********percent=" + percent + "%");
            if(info.name != CUST_DEFAULT && info.name != MP_DATA) {
            }
        }
    }

}
