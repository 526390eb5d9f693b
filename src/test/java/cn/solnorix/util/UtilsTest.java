/*
 * Tests several utilities on fixed inputs and checks their exact output. The inputs cover
 * UBB-to-HTML conversion and HTML cleaning and splitting, and zlib with Base64 round trips, also
 * from several threads at once. They also cover image sizes and GIF-to-JPEG conversion, set
 * operations on string arrays, and web-app paths and IsObject.
 */
package cn.solnorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.solnorix.util.UBBUtils.Resource;
import cn.solnorix.util.dict.StringArrayUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void ubbContentConvertsAndSplitsIntoTextAndImages() {
		// [email] becomes a mailto link, and strong becomes a span with class template_b.
		assertEquals("<A HREF='mailto:a@b.cn'>a@b.cn</A> <span class='template_b'>粗</span>",
				UBBUtils.ubbToHtml("[email]a@b.cn[/email] <strong>粗</strong>"));
		// The three steps in turn drop the styled span, the tags and the image, leaving only the
		// text.
		assertEquals("标题正文", UBBUtils.htmlToTxt(UBBUtils.clearHtml(
				UBBUtils.clearSolnorixTag("<p><span style=\"font-size:large;\">大</span>标题</p><p>正文<img src=\"/x.jpg\" /></p>"))));

		// The text before and after the image come out as separate text resources, and the image
		// keeps its attributes as strings, for example width "100".
		List<Resource> list = UBBUtils.convertTxtImgList("前文<img src=\"/a.jpg\" width=\"100\" height=\"80\" alt=\"图\" />后文");
		assertEquals(3, list.size());
		assertEquals("前文", list.get(0).getParameters().get("text"));
		assertEquals(Resource.TYPE_IMG, list.get(1).getType());
		assertEquals("/a.jpg", list.get(1).getParameters().get("src"));
		assertEquals("100", list.get(1).getParameters().get("width"));
		assertEquals("后文", list.get(2).getParameters().get("text"));

		List<List<Resource>> groups = UBBUtils.parSplitGroup("前文<img src=\"/a.jpg\" width=\"100\" height=\"80\" alt=\"图\" />后文");
		// One paragraph yields one group holding all three resources.
		assertEquals(1, groups.size());
		assertEquals(3, groups.get(0).size());

		// the tags it keeps come back, other tags go, and brackets in the text stay text
		assertEquals("<p>正文<strong>粗</strong> &#91;1&#93;x</p>", UBBUtils.clearHtml("<p>正文<strong>粗</strong> [1]<b>x</b></p>"));
	}

	@Test
	public void zlibBase64RoundTrip() throws Exception {
		// The Chinese characters check that multibyte text survives, and the 500 repeated x's make
		// the text compress well enough for the packed form to be shorter.
		String text = "=13&type=0&tagname=林书豪（球员）" + new String(new char[500]).replace('\0', 'x');
		String packed = ZLibUtil.compressBytes(text);
		assertTrue(packed.length() < text.length());
		assertEquals(text, ZLibUtil.decompressBytes(packed));
		// The empty string must round trip as well.
		assertEquals("", ZLibUtil.decompressBytes(ZLibUtil.compressBytes("")));
		// A cut-off prefix of valid output and a Base64 string that is not zlib data must both
		// raise IllegalArgumentException rather than return text.
		for (String broken : new String[] { packed.substring(0, 8), "bm90IHpsaWI=" }) {
			try {
				ZLibUtil.decompressBytes(broken);
				fail("a truncated or non-zlib input is an error: " + broken);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void zlibFromSeveralThreadsAtOnce() throws Exception {
		// A failed assert inside a thread would not fail the test, so the threads record problems
		// in a synchronized list that is checked after all of them have joined.
		final List<String> failures = Collections.synchronizedList(new ArrayList<String>());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// Each thread uses its own text, for example thread 2 repeats 'c', so one thread's
			// result could not pass as another's.
			final String text = "线程" + t + new String(new char[2000]).replace('\0', (char) ('a' + t));
			threads[t] = new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < 300; i++) {
						try {
							if (!text.equals(ZLibUtil.decompressBytes(ZLibUtil.compressBytes(text)))) {
								failures.add(text.substring(0, 3));
							}
						} catch (Exception e) {
							failures.add(e.toString());
						}
					}
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(Collections.emptyList(), failures);
	}

	@Test
	public void imageSizesFileSizesAndGifToJpg() throws Exception {
		File dir = Files.createTempDirectory("img").toFile();
		File gif = new File(dir, "Pic.gif");
		// An indexed-colour GIF of 151 by 31 pixels, written to a fresh temp directory.
		ImageIO.write(new BufferedImage(151, 31, BufferedImage.TYPE_BYTE_INDEXED), "gif", gif);

		assertEquals("width=\"151\" height=\"31\"", ImageUtil.getImgInfo(gif.getPath()));
		assertArrayEquals(new int[] { 151, 31 }, ImageUtil.getImageInfo(gif.getPath()));
		// 1536 bytes is 1.5 × 1024, giving value "1.50", unit "K" and the two joined; 2 × 1048576
		// bytes gives "2.00M".
		assertArrayEquals(new String[] { "1.50", "K", "1.50K" }, ImageUtil.FormetFileSize(1536));
		assertEquals("2.00M", ImageUtil.FormetFileSize(2 * 1048576)[2]);

		String jpg = ImageUtil.gif2Jpg(gif.getPath());
		// The JPEG is written next to the GIF under the same name with the extension changed, and
		// its path is returned.
		assertEquals(new File(dir, "Pic.jpg").getPath(), jpg);
		// The image reader chosen from the file's contents confirms the output really is JPEG and
		// not a renamed GIF.
		assertEquals("jpeg", ImageIO.getImageReaders(ImageIO.createImageInputStream(new File(jpg))).next().getFormatName().toLowerCase());
		assertArrayEquals(new int[] { 151, 31 }, ImageUtil.getImageInfo(jpg));
		// A missing source gives null, and a file that is not an image gives 0 by 0 whatever its
		// extension.
		assertNull(ImageUtil.gif2Jpg(new File(dir, "missing.gif").getPath()));
		File text = new File(dir, "note.png");
		Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
		assertArrayEquals(new int[] { 0, 0 }, ImageUtil.getImageInfo(text.getPath()));
	}

	@Test
	public void stringArraySetOperations() {
		String[] a = { "a", "b", "c" };
		String[] b = { "b", "c", "d", "e" };
		// Results are sorted first, so only the members count, not their order.
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), sorted(StringArrayUtils.union(a, b)));
		assertEquals(Arrays.asList("b", "c"), sorted(StringArrayUtils.intersect(a, b)));
		assertEquals(Arrays.asList("a", "d", "e"), sorted(StringArrayUtils.minus(a, b)));
		// cross returns one shared element, either of the two may come back, or null when the
		// arrays share none.
		assertTrue(Arrays.asList("b", "c").contains(StringArrayUtils.cross(a, b)));
		assertNull(StringArrayUtils.cross(a, new String[] { "z" }));
	}

	private static List<String> sorted(String[] values) {
		// Sorts the given array in place and returns a list view of it.
		Arrays.sort(values);
		return Arrays.asList(values);
	}

	@Test
	public void webAppPathsAndObjectTypes() {
		// the classes lie under target/WEB-INF/
		assertTrue(InitPropLoader.getPath().endsWith("/target/"));
		assertEquals(InitPropLoader.getPath(), InitPropLoader.getWebHome());
		assertEquals("/srv/x2-home", InitPropLoader.getHome());

		// A String and a list do not count as objects; a plain Object does.
		assertFalse(IsObject.isObject((Object) "text"));
		assertFalse(IsObject.isObject(new java.util.ArrayList<Object>()));
		assertTrue(IsObject.isObject(new Object()));
		// Given a string, the class of that name is checked: HashMap does not count, IsObject
		// does.
		assertFalse(IsObject.isObject("java.util.HashMap"));
		assertTrue(IsObject.isObject("cn.solnorix.util.IsObject"));
	}
}
