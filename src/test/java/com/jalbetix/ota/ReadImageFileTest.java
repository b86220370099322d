/*
 * Builds firmware images with ImageBuilder, gives them to ReadImageFile and checks what it
 * reports. The checks cover where each image is listed, its version and bytes, the earbud side,
 * the CRC error for a single flipped byte, the split of a flash dump and the version rules for
 * each image format.
 */
package com.jalbetix.ota;

import static com.jalbetix.ota.enum_struct.FileSystemTable.ImageName.*;
import static org.junit.Assert.*;

import com.jalbetix.ota.enum_struct.Cust_Image;
import com.jalbetix.ota.enum_struct.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ReadImageFileTest {
    /**
     * The six version bytes of a code image, which ReadImageFile reports as 2.0.0.18.0.0.
     */
    private static final byte[] V2 = {2, 0, 0, 18, 0, 0};

    private static byte[] body(int length, int seed) {
        byte[] body = new byte[length];
        for (int i = 0; i < length; i++) body[i] = (byte) (i * 7 + seed);
        return body;
    }

    @Test
    public void codeDataAndCustImagesParseIntoTheirListAndSide() throws Exception {
        byte[] mcu = ImageBuilder.codeImage("MC", 5, V2, body(320, 1));
        byte[] dsp = ImageBuilder.dataImage("DP", 3, 1, body(100, 2));
        byte[] cust = ImageBuilder.dataImage("CT", 2, 0, ImageBuilder.custRecords("MixPods", false));
        // The constructor parses the first image, and each read call adds one more image to the
        // same file.
        ReadImageFile file = new ReadImageFile(mcu);
        file.read(dsp);
        file.read(cust);

        List<String> names = new ArrayList<>();
        for (ImageInfo info : file.getListImageInfo()) names.add(info.name.toString());
        assertEquals(List.of("CUST_DEFAULT", "DSP_PARAM", "MCU_CODE"), names);
        assertEquals("2.0.0.18.0.0", file.getImageInfo(MCU_CODE).image_version);
        // A data image's version is prj.ver, here 3 and 1.
        assertEquals("3.1", file.getImageInfo(DSP_PARAM).image_version);
        assertArrayEquals(mcu, file.getImageInfo(MCU_CODE).data);
        assertEquals(mcu.length + dsp.length + cust.length, file.ImageLength());
        assertTrue(file.isFullImage());
        // custRecords with left false writes record 15 as 0x03, whose bit 0x02 is set, so this is
        // the right earbud.
        assertFalse(file.isLeft());
        assertEquals("MixPods", Cust_Image.getDeviceName(cust));

        ReadImageFile left = new ReadImageFile(ImageBuilder.dataImage("CT", 1, 0, ImageBuilder.custRecords("L", true)));
        assertTrue(left.isLeft());
        // A file without a CUST image has no side, so isLeft throws.
        assertThrows(Exception.class, () -> new ReadImageFile(mcu).isLeft());
    }

    @Test
    public void aFlippedByteFailsItsCrc() throws Exception {
        byte[] code = ImageBuilder.codeImage("DC", 1, V2, body(64, 3));
        // The header takes 48 bytes, so byte 60 lies in the body and only the body CRC fails.
        code[60] ^= 1;
        assertEquals("Image Encrypt CRC Error", assertThrows(Exception.class, () -> new ReadImageFile(code)).getMessage());
        byte[] header = ImageBuilder.codeImage("DC", 1, V2, body(64, 3));
        // Byte 30 is a version byte, inside the header CRC's range of bytes 16 to 47.
        header[30] ^= 1;
        assertEquals("CRC Error", assertThrows(Exception.class, () -> new ReadImageFile(header)).getMessage());
        byte[] data = ImageBuilder.dataImage("AD", 1, 1, body(40, 4));
        // Byte 20 follows the 16-byte header, inside the CRC's range that starts at byte 8.
        data[20] ^= 1;
        assertTrue(assertThrows(Exception.class, () -> new ReadImageFile(data)).getMessage().startsWith("CRC Error"));
    }

    @Test
    public void aFlashDumpYieldsTheImagesItsTableNames() throws Exception {
        byte[] mcu = ImageBuilder.codeImage("MC", 5, V2, body(5000, 5));
        byte[] audio = ImageBuilder.dataImage("AD", 2, 0, body(700, 6));
        byte[] cust = ImageBuilder.dataImage("CT", 2, 0, ImageBuilder.custRecords("Pods", true));
        // table slots: MCU_CODE, DSP_CODE, AUDIO_DATA, DHA_CODE, MP_DATA, CUST_DEFAULT
        ReadImageFile file = new ReadImageFile(ImageBuilder.flashDump(mcu, null, audio, null, null, cust));

        // mcu is 5048 bytes and sits at 4096, taking 8192 bytes once rounded up. So audio (716
        // bytes) lands at 12288 and cust at 16384, and each must come back byte for byte.
        assertArrayEquals(mcu, file.getImageInfo(MCU_CODE).data);
        assertArrayEquals(audio, file.getImageInfo(AUDIO_DATA).data);
        assertArrayEquals(cust, file.getImageInfo(CUST_DEFAULT).data);
        // The DSP_CODE slot holds -1, so nothing is listed for it.
        assertNull(file.getImageInfo(DSP_CODE));
        assertTrue(file.isLeft());
    }

    @Test
    public void versionRulesFollowTheChipFamily() throws Exception {
        List<ImageInfo> images = new ReadImageFile(ImageBuilder.codeImage("MC", 5, V2, body(32, 7))).getListImageInfo();
        // The int form takes a device value: this one passes for a format 5 image and the next one
        // throws.
        ReadImageFile.checkImageVersionMatch(0x02790001, images);
        assertThrows(Exception.class, () -> ReadImageFile.checkImageVersionMatch(0x02671222, images));
        List<ImageInfo> format1 = new ReadImageFile(ImageBuilder.codeImage("MC", 1, V2, body(32, 7))).getListImageInfo();
        assertTrue(assertThrows(Exception.class, () -> ReadImageFile.checkImageVersionMatch("2.0", format1))
                .getMessage().startsWith("formate_version_not_match"));
    }
}
