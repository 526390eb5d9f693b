/*
 * Reads image dimensions from files, formats a byte count with a binary unit, and re-encodes an
 * image as JPEG. The two dimension readers first open the file only so that a missing file raises
 * FileNotFoundException, then decode it with ImageIO. On failure they print a message and return
 * an empty or zeroed result instead of throwing, while gif2Jpg returns null.
 */
package cn.solnorix.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;

public class ImageUtil {
    /**
     * 获取图片的width height 几何信息
     *
     * @param imgpath
     * @return width="151" height="31"
     */
    @SuppressWarnings("resource")
	public static String getImgInfo(String imgpath) {
        // 文件后缀名
        String lowerPath = imgpath.toLowerCase();
        // The suffix check ignores case and looks for no dot, so "photo" becomes "photo.jpg" while
        // "xpng" is left unchanged.
        if (!(lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("gif") || lowerPath.endsWith("png")))
            imgpath = imgpath + ".jpg";
        String str = "";
        File imgfile = null;
        try {
            imgfile = new File(imgpath);
            FileInputStream fis = new FileInputStream(imgfile);
            fis.close();
            BufferedImage buff = ImageIO.read(imgfile);

            // ImageIO returns null when no reader fits the format, which leaves the empty string.
            // A 151 by 31 image gives width="151" height="31".
            if (buff != null) {
                str = "width=\"" + buff.getWidth() + "\" " + "height=\""
                        + buff.getHeight() + "\"";
            }
        } catch (FileNotFoundException e) {
            System.err.println("所给的图片文件" + imgfile.getPath() + "不存在！计算图片尺寸大小信息失败！");
        } catch (IOException e) {
            System.err.println("计算图片" + imgfile.getPath() + "尺寸大小信息失败！");
        }
        return str;
    }

    /**
     * 计算文件大小信息
     *
     * @param fileS
     * @return
     */
    public static String[] FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String[] result = new String[3];
        String fileSizeString = "";
        // The limits are 1024, 1024 squared and 1024 cubed. For example, 1536 bytes gives {"1.50",
        // "K", "1.50K"}, with two fixed decimals from the pattern.
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
            result[0] = df.format((double) fileS);
            result[1] = "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
            result[0] = df.format((double) fileS / 1024);
            result[1] = "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
            result[0] = df.format((double) fileS / 1048576);
            result[1] = "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
            result[0] = df.format((double) fileS / 1073741824);
            result[1] = "G";
        }
        result[2] = fileSizeString;
        return result;
    }

    /**
     * 获取图片尺寸信息
     *
     * @param imgpath
     * @return
     */
	public static int[] getImageInfo(String imgpath) {
        // Stays {0, 0} when the file is missing or cannot be decoded. Unlike getImgInfo, this
        // method appends no extension.
        int[] info = new int[2];
        File imgfile = null;
        try {
            imgfile = new File(imgpath);
            FileInputStream fis = new FileInputStream(imgfile);
            fis.close();
            BufferedImage buff = ImageIO.read(imgfile);
            if (buff != null) {
                info[0] = buff.getWidth();
                info[1] = buff.getHeight();
            }
        } catch (FileNotFoundException e) {
            System.err.println("所给的图片文件" + imgfile.getPath() + "不存在！计算图片尺寸大小信息失败！");
        } catch (IOException e) {
            System.err.println("计算图片" + imgfile.getPath() + "尺寸大小信息失败！");
        }
        return info;
    }

    /**
     * 使用样例
     */
    public static void main(String[] args) {
        String aa = gif2Jpg("D:/aaa/1.gif");
        System.out.println(aa);
    }

    public static String gif2Jpg(String gif) {
        try {
            BufferedImage src = ImageIO.read(new File(gif));
            if (src == null) {
                return null;
            }
            // Drawing onto an RGB canvas with a white background fills transparent pixels with
            // white, since a JPEG has no alpha channel.
            BufferedImage jpg = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
            jpg.createGraphics().drawImage(src, 0, 0, java.awt.Color.WHITE, null);
            int dot = gif.lastIndexOf('.');
            // Replaces the part after the last dot, so D:/aaa/1.gif becomes D:/aaa/1.jpg. With no
            // dot, or a dot only at index 0, .jpg is appended to the whole string.
            String path = (dot > 0 ? gif.substring(0, dot) : gif) + ".jpg";
            // write returns false when no JPEG writer is found, which gives null just like a
            // decode failure.
            return ImageIO.write(jpg, "jpg", new File(path)) ? path : null;
        } catch (IOException e) {
            System.err.println("图片" + gif + "转换失败！");
            return null;
        }
    }
}
