/*
 * Converts article markup between HTML, an intermediate square-bracket form, display HTML and
 * plain text, and splits it into ordered text and image resources, all by successive regex
 * replacements. Each converter runs its patterns in a fixed sequence over one string. Several
 * converters first rewrite alt-first image tags into the src, width, height, alt order so that
 * PATTERN_TYPE_IMG_2 can match them later. convertTxtImgList runs ubbTxtToHtml's output through
 * that image pattern and cuts the text around each match into Resource items, which the grouping
 * methods then batch. The class holds no mutable state, and every pattern string is recompiled on
 * each call.
 */
package cn.solnorix.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONSerializer;

public final class UBBUtils {
	
	/**
	 * Same text as PATTERN_TYPE_IMG_2. It pulls attributes out of one image tag: because the whole
	 * tag is the single match, replaceAll with "$1", "$3", "$4" or "$5" yields src, width, height
	 * or alt. Groups 2 and 6 are the per-character lookahead repetitions and are never read.
	 */
	private static final String PATTERN_TYPE_NOTTXT = "\\<img src=\"\\s*(((?!\")[\\s\\S])*?)\" width=\"\\s*(\\d*%?)\\s*\" height=\"\\s*(\\d*%?)\\s*\" alt=\"\\s*(((?!\")[\\s\\S])*?)\" \\/\\>";
	/**
	 * <img src="imgUrl" />
	 */
	private static final String PATTERN_TYPE_IMG_1 = "\\<img src=\"\\s*(((?!\")[\\s\\S])*?)\" \\/\\>";
	
	/**
	 * <img src="imgUrl" width="width" height="height" alt="imgName" />
	 */
	public static final String PATTERN_TYPE_IMG_2 = "\\<img src=\"\\s*(((?!\")[\\s\\S])*?)\" width=\"\\s*(\\d*%?)\\s*\" height=\"\\s*(\\d*%?)\\s*\" alt=\"\\s*(((?!\")[\\s\\S])*?)\" \\/\\>";
	/**
	 * Matches alt-first image tags, with group 1 as alt, 3 as src, 5 as width and 6 as height;
	 * groups 2 and 4 are inner repetitions. Width and height accept digits with an optional
	 * percent sign, or nothing. Callers rewrite matches into IMG_2's attribute order, which is why
	 * their replacements read $3, $5, $6, $1.
	 */
	private static final String PATTERN_TYPE_IMG_ALT = "\\<img alt=\"\\s*(((?!\")[\\s\\S])*?)\" src=\"\\s*(((?!\")[\\s\\S])*?)\" width=\"\\s*(\\d*%?)\\s*\" height=\"\\s*(\\d*%?)\\s*\" \\/\\>";
	
	/**
	 * <a>url</a>
	 */
	private static final String PATTERN_TYPE_A_1 = "\\<a\\>\\s*(((?!\")[\\s\\S])*?)<\\/a\\>";
	
	/**
	 * <a href="url">linkName</a>
	 */
	private static final String PATTERN_TYPE_A_2 = "<a(?:\\s+.+?)*?\\s+href=\"([^\"]*?)\".*?>(.*?)</a>";
	
	/**
	 * [email]email[/email]
	 */
	private static final String PATTERN_TYPE_EMAIL_1 = "\\[email\\]\\s*(((?!\")[\\s\\S])+?)(?:\"[\\s\\S]*?)?\\s*\\[\\/email\\]";
	
	/**
	 * [email=email]emailName[/email]
	 */
	private static final String PATTERN_TYPE_EMAIL_2 = "\\[email\\s*=\\s*([^\\]\"]+?)(?:\"[^\\]]*?)?\\s*\\]\\s*([\\s\\S]+?)\\s*\\[\\/email\\]";
	
	
	/**
	 * The span content may not contain a double quote, so heading spans with a quote inside are
	 * left untouched by every method that uses this pattern or the medium one below.
	 */
	private static final String PATTERN_TYPE_V1 = "\\<span style=\"font-size:large;\"\\>([^\"]*?)\\</span\\>";
	
	private static final String PATTERN_TYPE_V2 = "\\<span style=\"font-size:medium;\"\\>([^\"]*?)\\</span\\>";
	
	/**
	 * <strong>str</strong>
	 */
	private static final String PATTERN_TYPE_B = "\\<strong\\>([^\"]*?)\\</strong\\>";
	
	/**
	 * <em>str</em>
	 */
	private static final String PATTERN_TYPE_I = "\\<em\\>([^\"]*?)\\</em\\>";
	
	/**
	 * <embed height="384" type="application/x-mplayer2" width="512" src="/viva2/upload/media/20100708/97600d00-776b-4d05-94a0-a45b82ac5dc0.avi" autostart="false" enablecontextmenu="false"></embed>
	 */
	private static final String PATTERN_TYPE_MEDIA = "<embed height=\"([^\"]*?)\".*? type=\"application/x-mplayer2\" width=\"([^\"]*?)\".*? src=\"([^\"]*?)\".*? autostart=\"false\" enablecontextmenu=\"false\">(.*?)</embed>";
	
	/**
	 * <embed type="application/x-mplayer2" src="/viva2/upload/media/20100708/97600d00-776b-4d05-94a0-a45b82ac5dc0.avi" enablecontextmenu="false" autostart="false" width="512" height="384"></embed>
	 */
	private static final String PATTERN_TYPE_MEDIA_HTML5 = "<embed type=\"application/x-mplayer2\" src=\"([^\"]*?)\".*? enablecontextmenu=\"false\" autostart=\"false\" width=\"([^\"]*?)\".*? height=\"([^\"]*?)\".*?>(.*?)</embed>";
	/**
	 * Demonstration run: strips heading and emphasis elements, whitelists tags, drops images and
	 * paragraph marks, prints a preview of at most 200 characters, then prints the groups built
	 * from the cleaned text.
	 */
	public static final void main(String[] agrv){
		String source = "发的发生发发的发生东方大厦发发发 反对和地方更好的跟对方，更sgs梵蒂冈[img=第三方公司的;100;100]/viva2/upload/media/20110527/fbc6400d-e852-4e26-9caa-1d5923ef5008.jpg[/img][img=第三方公司的;100;100]/viva2/upload/media/20110527/fbc6400d-e852-4e26-9caa-1d5923ef5008.jpg[/img]发的发生发发的发生东方大厦发发发 反对和地方更好的跟对方，更sgs梵蒂冈sgs发生的风格上的vbdgfsdgshdfhdfhdfhdfdfhdfhdfdfffffffffffffffffff和地方和地方很多废话和地对地导弹地对地导弹的话换个地方很多好地方很多，觉得的很多很多。[img=;100;80]/viva2/upload/media/20110527/cf735b53-8e65-427d-bc7c-6e3b564b5931.jpg[/img]和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，和地对地导弹地对地导弹的话换个地方很多好地方很多，江南那边vbnbvnc。";
		
		String content = "<p><span style=\"font-size:medium;\">阿尔区围绕区委（二级小标题）</span></p><p>大萨斯收拾收拾是飒飒大sda</p><p>撒大大大大大大大是</p><p>撒地方为二千五</p>";
		
		String img = "<img src=\"/admin/upload/media/20111010/5b79e35c-f996-422b-849c-90a7de178cfc.jpg\" /><img alt=\"\" src=\"/viva2/upload/media/20111014/25c5408f-0d06-48c8-9316-8528eeb042b1.jpg\" width=\"800\" height=\"600\" />";
		
		int subnum = 200;
		content = clearSolnorixTag(content).trim();
		content = htmlToTxt(clearHtml(content));
		// Caps the preview length at the text length so substring cannot throw: a 150-character
		// text gives 150, and a 500-character text keeps 200.
		subnum = content.length() >= subnum ? subnum : content.length();
		
		System.out.println(content.substring(0, subnum).trim());
		
		System.out.println(htmlToTxt(clearHtml(content)));
		
		// The cleaned text holds no full image tags, so convertTxtImgList returns one text item
		// and defaultSplitGroup yields one empty group, printing "ww=1" and then "wwww=0".
		List<List<Resource>> resourceList = defaultSplitGroup(content);
		
		System.out.println("ww=" + resourceList.size());
		
		for( List<Resource> cc : resourceList ){
			System.out.println("wwww=" + cc.size());
			for( Resource rr : cc ){
				if( rr.getType() == Resource.TYPE_IMG ){
					System.out.println("imgsrc=" + rr.getParameters().get("src"));
				}
				if( rr.getType() == Resource.TYPE_TXT ){
					System.out.println("txt=" + rr.getParameters().get("text"));
				}
			}
		}
	}
	
	/**
	 * 去掉图片、段落和换行标签
	 * @param source
	 * @return
	 */
	public static final String htmlToTxt(String source){
		// Alt-first tags are normalised before the removals so that the IMG_2 pass deletes them
		// too. Other tags and all text are kept.
		Pattern pattern = null;
		Matcher matcher = null;
		
		// 图片编踪面板
		pattern = Pattern.compile(PATTERN_TYPE_IMG_ALT);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<img src=\"$3\" width=\"$5\" height=\"$6\" alt=\"$1\" />");
		
		// 去掉单图片
		pattern = Pattern.compile(PATTERN_TYPE_IMG_1);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("");
		
		// 去掉多图片
		pattern = Pattern.compile(PATTERN_TYPE_IMG_2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("");
		
		// The match strings contain no regex metacharacters, so only these exact strings go; "<p
		// class=...>" or "<br>" stay.
		source = source.replaceAll("<p>", "");
		source = source.replaceAll("</p>", "");
		source = source.replaceAll("<br />", "");
		
		return source;
	}
	
	/**
	 * 去掉vivame相关标签
	 * @param source
	 * @return
	 */
	public static final String clearSolnorixTag(String source){
		// Each pass deletes the whole matched element including its inner text, not just the tags
		// around it.
		Pattern pattern = null;
		Matcher matcher = null;
		
		// 一级大标题
		pattern = Pattern.compile(PATTERN_TYPE_V1);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("");
		
		// 二级小标题
		pattern = Pattern.compile(PATTERN_TYPE_V2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("");
		
		// b
		pattern = Pattern.compile(PATTERN_TYPE_B);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("");
		
		// i
		pattern = Pattern.compile(PATTERN_TYPE_I);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("");
		
		return source;
	}
	
	/**
	 * Whitelists a few tags. Images, heading spans, strong, em, embed, p and br become
	 * square-bracket placeholders, every remaining angle-bracket tag is deleted, and then the
	 * brackets turn back into angle brackets. Example: "<p>a<font>b</font></p>" becomes
	 * "[p]a<font>b</font>[/p]", then "[p]ab[/p]", then "<p>ab</p>".
	 */
	public static final String clearHtml(String source){
		Pattern pattern = null;
		Matcher matcher = null;
		
		// 去掉多图片标签
		pattern = Pattern.compile("\\[img\\s*=([^;\\]]*)(?:\\s*;\\s*(\\d*%?)\\s*;\\s*(\\d*%?)\\s*)?(?:;?\\s*(\\w+))?\\s*\\]\\s*(((?!\")[\\s\\S])+?)(?:\"[\\s\\S]*)?\\s*\\[\\/img\\]");
		// Deletes bracket image markers of the form [img=name;w;h]url[/img], where the size and a
		// trailing word are optional. This must happen before the bracket escape below, which
		// would make them unmatchable.
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("");
		
		// 正文中的方括号转成实体，不会在最后变成尖括号
		source = source.replaceAll("\\[", "&#91;").replaceAll("\\]", "&#93;");
		
		// 图片编踪面板
		pattern = Pattern.compile(PATTERN_TYPE_IMG_ALT);
		// Alt-first images go straight into bracket form in IMG_2's attribute order, so after the
		// final bracket swap they have the shape PATTERN_TYPE_IMG_2 matches.
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("[img src=\"$3\" width=\"$5\" height=\"$6\" alt=\"$1\" /]");
		
		// 多图片生成
		pattern = Pattern.compile(PATTERN_TYPE_IMG_2);
		matcher = pattern.matcher(source);
		// Single-src tags such as <img src="x" /> get no placeholder here, so the final tag strip
		// deletes them.
		source = matcher.replaceAll("[img src=\"$1\" width=\"$3\" height=\"$4\" alt=\"$5\" /]");
		
		// a 1
		pattern = Pattern.compile(PATTERN_TYPE_A_1);
		matcher = pattern.matcher(source);
		// Both link shapes are removed together with their link text, whereas the elements below
		// keep their text.
		source = matcher.replaceAll("");
		
		// a 2
		pattern = Pattern.compile(PATTERN_TYPE_A_2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("");
		
		// 一级大标题
		pattern = Pattern.compile(PATTERN_TYPE_V1);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("[span style=\"font-size:large;\"]$1[/span]");
		
		// 二级小标题
		pattern = Pattern.compile(PATTERN_TYPE_V2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("[span style=\"font-size:medium;\"]$1[/span]");
		
		// b
		pattern = Pattern.compile(PATTERN_TYPE_B);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("[strong]$1[/strong]");
		
		// i
		pattern = Pattern.compile(PATTERN_TYPE_I);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("[em]$1[/em]");
		
		
		// Both embed attribute orders end in this one bracket shape. The embed's inner content
		// ($4) is dropped, so the embed closes empty.
		pattern = Pattern.compile(PATTERN_TYPE_MEDIA);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("[embed height=\"$1\" type=\"application/x-mplayer2\" width=\"$2\" src=\"$3\" autostart=\"false\" enablecontextmenu=\"false\"][/embed]");
		
		// media_html5
		pattern = Pattern.compile(PATTERN_TYPE_MEDIA_HTML5);
		// In the HTML5 order the groups are src, width and height, so they are swapped back into
		// the height-first output.
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("[embed height=\"$3\" type=\"application/x-mplayer2\" width=\"$2\" src=\"$1\" autostart=\"false\" enablecontextmenu=\"false\"][/embed]");
		
		// <p>
		source = source.replaceAll("<p>", "[p]");
		source = source.replaceAll("</p>", "[/p]");
		
		// <br>
		source = source.replaceAll("<br />", "[br /]");
		
		// 最终一律去除所有标签
		source = source.replaceAll("<[^>]*>", "");
		// Every bracket left here comes from a placeholder: text brackets are entities by now, and
		// the strip above removed all real tags.
		source = source.replaceAll("\\[", "\\<");
		source = source.replaceAll("\\]", "\\>");
		
		return source;
	}
	
	/**
	 * 图片转换成html
	 * @param source
	 * @return
	 */
	public static final String ubbImgToHtml(String source){
		Pattern pattern = null;
		Matcher matcher = null;
		
		// 图片编踪面板
		pattern = Pattern.compile(PATTERN_TYPE_IMG_ALT);
		// Output uses single-quoted attributes, which none of the double-quote image patterns
		// match, so converted tags are never rewritten again by a later pass.
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<img src=\"$3\" width=\"$5\" height=\"$6\" alt=\"$1\" />");
		
		// 单图片生成
		pattern = Pattern.compile(PATTERN_TYPE_IMG_1);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<img src='$1'/>");
		
		// 多图片生成
		pattern = Pattern.compile(PATTERN_TYPE_IMG_2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<img src='$1' alt='$5' width='$3' height='$4'/>");
		
		return source;
	}
	
	/**
	 * 纯文本转换成html
	 * @param source
	 * @return
	 */
	public static final String ubbTxtToHtml(String source){
		// Links become "javascript:;" anchors that call openArticle with '2' and the URL, or with
		// the text itself for <a>text</a>. Bracket email markers become mailto links, headings and
		// emphasis become class-named spans, and both embed orders become an HTML5 video div
		// followed by the embed's inner content. Images are not touched.
		Pattern pattern = null;
		Matcher matcher = null;
		
		// a 1
		pattern = Pattern.compile(PATTERN_TYPE_A_1);
		matcher = pattern.matcher(source);
		// The uppercase "<A" output is not matched again by the lowercase anchor pattern below,
		// because Java regex is case-sensitive by default.
		source = matcher.replaceAll("<A HREF='javascript:;' onClick=\"openArticle('2', '$1', '');\">$1</A>");
		
		// a 2
		pattern = Pattern.compile(PATTERN_TYPE_A_2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<A HREF='javascript:;' onClick=\"openArticle('2', '$1', '');\">$2</A>");
		
		// email 1
		pattern = Pattern.compile(PATTERN_TYPE_EMAIL_1);
		matcher = pattern.matcher(source);
		// The address stops at the first double quote and the rest up to [/email] is discarded:
		// [email]name@host"tail[/email] gives mailto:name@host.
		source = matcher.replaceAll("<A HREF='mailto:$1'>$1</A>");
		
		// email 2
		pattern = Pattern.compile(PATTERN_TYPE_EMAIL_2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<A HREF='mailto:$1'>$2</A>");
		
		// 一级大标题
		pattern = Pattern.compile(PATTERN_TYPE_V1);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<span class='template_v1'>$1</span>");
		
		// 二级小标题
		pattern = Pattern.compile(PATTERN_TYPE_V2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<span class='template_v2'>$1</span>");
		
		// b
		pattern = Pattern.compile(PATTERN_TYPE_B);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<span class='template_b'>$1</span>");
		
		// i
		pattern = Pattern.compile(PATTERN_TYPE_I);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<span class='template_i'>$1</span>");
		
		// media
		pattern = Pattern.compile(PATTERN_TYPE_MEDIA);
		// MEDIA's groups are height, width and src, so the video tag reads $3, $2, $1; in the
		// HTML5 form below the groups are src, width and height and are used in that order.
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<div class=\"article_video\"><video src=\"$3\" width=\"$2\" height=\"$1\" id=\"video\" preload=\"auto\" controls=\"controls\"/></div>$4");
		
		// media_html5
		pattern = Pattern.compile(PATTERN_TYPE_MEDIA_HTML5);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<div class=\"article_video\"><video src=\"$1\" width=\"$2\" height=\"$3\" id=\"video\" preload=\"auto\" controls=\"controls\"/></div>$4");
		
		return source;
	}

	/**
	 * 转换模板为html标签
	 * @param source
	 * @return
	 */
	public static final String ubbToHtml(String source){
		// Same text conversions as ubbTxtToHtml, except that links keep their real URL and embeds
		// are left unconverted; images are then converted as in ubbImgToHtml.
		Pattern pattern = null;
		Matcher matcher = null;
		
		// a 1
		pattern = Pattern.compile(PATTERN_TYPE_A_1);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<A HREF='$1'>$1</A>");
		
		// a 2
		pattern = Pattern.compile(PATTERN_TYPE_A_2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<A HREF='$1'>$2</A>");
		
		// email 1
		pattern = Pattern.compile(PATTERN_TYPE_EMAIL_1);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<A HREF='mailto:$1'>$1</A>");

		// email 2
		pattern = Pattern.compile(PATTERN_TYPE_EMAIL_2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<A HREF='mailto:$1'>$2</A>");
		
		// 一级大标题
		pattern = Pattern.compile(PATTERN_TYPE_V1);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<span class='template_v1'>$1</span>");
		
		// 二级小标题
		pattern = Pattern.compile(PATTERN_TYPE_V2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<span class='template_v2'>$1</span>");
		
		// b
		pattern = Pattern.compile(PATTERN_TYPE_B);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<span class='template_b'>$1</span>");
		
		// i
		pattern = Pattern.compile(PATTERN_TYPE_I);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<span class='template_i'>$1</span>");
		
		// 图片编踪面板
		pattern = Pattern.compile(PATTERN_TYPE_IMG_ALT);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<img src=\"$3\" width=\"$5\" height=\"$6\" alt=\"$1\" />");
		
		// 单图片生成
		pattern = Pattern.compile(PATTERN_TYPE_IMG_1);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<img src='$1'/>");
		
		// 多图片生成
		pattern = Pattern.compile(PATTERN_TYPE_IMG_2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<img src='$1' alt='$5' width='$3' height='$4'/>");
		
		
		return source;
	}
	
	/**
	 * 过滤UBB标签
	 * @param source
	 * @return
	 */
	public static final String filterToUBB(String source){
		
		// Only full-attribute and alt-first images are deleted, the latter after being reordered
		// into IMG_2 form. Single-src tags such as <img src="x" /> stay.
		Pattern pattern = null;
		Matcher matcher = null;
		
		// 图片编踪面板
		pattern = Pattern.compile(PATTERN_TYPE_IMG_ALT);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("<img src=\"$3\" width=\"$5\" height=\"$6\" alt=\"$1\" />");
		
		
		// 多图片生成
		pattern = Pattern.compile(PATTERN_TYPE_IMG_2);
		matcher = pattern.matcher(source);
		source = matcher.replaceAll("");
		
		
		return source;
	}
	
	/**
	 * Results are ordered by pattern, in the order the patterns are passed, and by position within
	 * each pattern; they are not merged into document order. Each whole match is typed from its
	 * leading text by convResource. A pattern must not match empty text, because find(end) would
	 * return the same empty match at the same index and the loop would never end.
	 */
	public static List<Resource> getResource(String strContent, String ... patternType){
		Pattern pattern = null;
		Matcher matcher = null;
		int end = 0;
		List<Resource> list = new ArrayList<Resource>();
		Resource resource = null;
		for( String pa : patternType ){
			pattern = Pattern.compile(pa);
			matcher = pattern.matcher(strContent);
			end = 0;
			resource = null;
			while(end!=-1){
				if(matcher.find(end)){
					resource = convResource(matcher.group());
					end = matcher.end();
					list.add(resource);
				}else{
					end = -1;
				}
			}
		}
		return list;
	}
	
	public static List<List<Resource>> defaultSplitGroup(String strContent){

		// Images accumulate into the current group. Each text item closes that group and starts a
		// new one, but the text itself is never added. Example: [img A, txt, img B, img C] gives
		// [[A], [B, C]].
		List<List<Resource>> groupList = new ArrayList<List<Resource>>();
		List<Resource> group = new ArrayList<Resource>();
		
		List<Resource> list = convertTxtImgList(strContent);
		
		// i is the 1-based position. It detects the last item so that a trailing run of images is
		// kept as the final group.
		int i = 1;
		//组合
		for( Resource res : list ){
			if( res.getType() == Resource.TYPE_IMG ){
				group.add(res);
				if( i == list.size() ){
					groupList.add(group);
				}
			}
			if( res.getType() == Resource.TYPE_TXT ){
				// A text item closes the group even when it is empty, so leading text or two texts
				// in a row yield empty groups: [txt, img] gives [[], [img]], and [img, txt] gives
				// [[img]].
				groupList.add(group);
				//重组组
				group = new ArrayList<Resource>();
			}
			
			i++;
		}
		
		return groupList;
	}
	
	/**
	 * 按文本和图片分组
	 * @param strContent
	 * @return
	 */
	public static List<List<Resource>> defaultSplitGroupByTextAndImg(String strContent){

		// Like defaultSplitGroup, but every item is added, so each text item ends its own group as
		// the last member. Example: [img A, txt T, img B] gives [[A, T], [B]], and trailing text
		// adds no extra empty group.
		List<List<Resource>> groupList = new ArrayList<List<Resource>>();
		List<Resource> group = new ArrayList<Resource>();
		
		List<Resource> list = convertTxtImgList(strContent);
		
		int i = 1;
		//组合
		for( Resource res : list ){
			group.add(res);
			if( res.getType() == Resource.TYPE_IMG ){
				if( i == list.size() ){
					groupList.add(group);
				}
			}
			if( res.getType() == Resource.TYPE_TXT ){
				groupList.add(group);
				//重组组
				group = new ArrayList<Resource>();
			}
			
			i++;
		}
		
		return groupList;
	}
	
	/**
	 * 按段落分组
	 * @param strContent
	 * @return
	 */
	public static List<List<Resource>> parSplitGroup(String strContent){

		// TYPE_PAR items act as separators and are dropped. A leading or repeated separator
		// produces an empty group, while a trailing group is added only if it is non-empty.
		// Example: [a, PAR, b] gives [[a], [b]].
		List<List<Resource>> groupList = new ArrayList<List<Resource>>();
		List<Resource> group = new ArrayList<Resource>();
		
		List<Resource> list = convertTxtImgList(strContent);
		
		//组合
		for( Resource res : list ){
			if( res.getType() == Resource.TYPE_PAR ){
				groupList.add(group);
				//重组组
				group = new ArrayList<Resource>();
			}else{
				group.add(res);
			}
		}
		if( !group.isEmpty() ){
			groupList.add(group);
		}
		
		return groupList;
	}
	
	/**
	 * 图文合板UBB，转换成List
	 * @param strContent
	 * @return
	 */
	public static List<Resource> convertTxtImgList(String strContent){
		
		// Removes the paragraph break before an image so that images sit directly after text or
		// after each other. The longer patterns must run first: if "<p><img" ran first, "<br
		// /></p><p><img" would become "<br /></p><img" and no longer match the first rule.
		strContent = strContent.replaceAll("<br /></p><p><img", "<img");
		strContent = strContent.replaceAll("&nbsp;</p><p><img", "<img");
		strContent = strContent.replaceAll("/></p><p><img", "/><img");
		strContent = strContent.replaceAll("<p><img", "<img");
		
		// Drops the </p> after any self-closing tag, including <br />; for example "x<br /></p>"
		// becomes "x<br />".
		strContent = strContent.replaceAll("/></p>", "/>");
		
		// Links, emails, headings, emphasis and embeds are converted before splitting, so text
		// resources carry display HTML.
		strContent = ubbTxtToHtml(strContent);
		strContent = strContent.trim();
		
		Pattern pattern = null;
		Matcher matcher = null;
		
		// 图片编踪面板
		pattern = Pattern.compile(PATTERN_TYPE_IMG_ALT);
		matcher = pattern.matcher(strContent);
		// Without this normalisation, alt-first images would not be collected by the IMG_2 search
		// below and would stay inside text resources.
		strContent = matcher.replaceAll("<img src=\"$3\" width=\"$5\" height=\"$6\" alt=\"$1\" />");
		
		pattern = Pattern.compile(PATTERN_TYPE_IMG_2);
		matcher = pattern.matcher(strContent);
		int end = 0;
		String text = strContent;
		List<String> ubbList = new ArrayList<String>();
		List<Resource> list = new ArrayList<Resource>();
		Resource resource = null;
		
		// Collects every full image tag in document order. Matches never overlap.
		while(end!=-1){
			if(matcher.find(end)){
				ubbList.add(matcher.group());
				end = matcher.end();
			}else{
				end = -1;
			}
		}
		pattern = null;
		matcher = null;
		String tag = null;
		int textIndex = 0;
		if( ubbList.size() > 0 ){
			int n = ubbList.size();
			
			for(int i = 0; i < n; i++){
				tag = ubbList.get(i);
				
				// indexOf runs on the text left after earlier cuts, so repeated identical tags are
				// found one after another rather than always at their first place.
				textIndex = text.indexOf(tag);
				
				//如果遇到的是 图 则没文本
				if( textIndex == 0 ){
					resource = convResource(tag);
					resource.getParameters().put("ubb", tag);
					//截属性
					pattern = Pattern.compile(PATTERN_TYPE_NOTTXT);
					matcher = pattern.matcher(tag);
					// The tag is one whole match of PATTERN_TYPE_NOTTXT, so each replaceAll
					// returns only its group. For <img src="a.jpg" width="100" height="80" alt=""
					// /> this gives src a.jpg, width 100, height 80 and an empty alt.
					resource.getParameters().put("alt", matcher.replaceAll("$5"));
					resource.getParameters().put("width", matcher.replaceAll("$3"));
					resource.getParameters().put("height", matcher.replaceAll("$4"));
					resource.getParameters().put("src", matcher.replaceAll("$1"));
					list.add(resource);
					
					//如果没到尽头就进行文本截图
					text = text.substring(tag.length());
				}else{
					//截纯文本
					resource = new Resource();
					resource.setType(Resource.TYPE_TXT);
					// The text before the tag becomes its own resource. Example: "ab<img .../>cd"
					// yields text "ab", the image, and then text "cd" from the remainder step
					// below.
					resource.getParameters().put("text", text.substring(0,textIndex));
					list.add(resource);
					
					//图片
					resource = convResource(tag);
					resource.getParameters().put("ubb", tag);
					pattern = Pattern.compile(PATTERN_TYPE_NOTTXT);
					matcher = pattern.matcher(tag);
					resource.getParameters().put("alt", matcher.replaceAll("$5"));
					resource.getParameters().put("width", matcher.replaceAll("$3"));
					resource.getParameters().put("height", matcher.replaceAll("$4"));
					resource.getParameters().put("src", matcher.replaceAll("$1"));
					list.add(resource);
					
					//如果没到尽头就进行文本截图
					text = text.substring(textIndex+tag.length());
				}
				
				//如果是最后一次且还有剩余文本
				if( (i+1) == n && !text.equals("") ){
					resource = new Resource();
					resource.setType(Resource.TYPE_TXT);
					//如果text还有tag残留
					if( text.lastIndexOf(tag) != -1 ){
						resource.getParameters().put("text", text.substring(text.lastIndexOf(tag)+tag.length()));
					}else{
						resource.getParameters().put("text", text);
					}
					list.add(resource);
					text = "";
				}
			}
			return list;
		}else{
			// With no image tags, the whole converted and trimmed string becomes one text
			// resource, even when it is empty.
			resource = new Resource();
			resource.setType(Resource.TYPE_TXT);
			resource.getParameters().put("text", text);
			list.add(resource);
		}
		return list;
	}
	
	/**
	 * 图文合板UBB，转换成List，专用于提取图片
	 * @param strContent
	 * @return
	 */
	public static List<Resource> convertImgList(String strContent){
		
		// Uses the same preprocessing and tag collection as convertTxtImgList. The returned list
		// holds only TYPE_IMG resources, one per full image tag in document order, each with the
		// same ubb, alt, width, height and src parameters.
		strContent = strContent.replaceAll("<br /></p><p><img", "<img");
		strContent = strContent.replaceAll("&nbsp;</p><p><img", "<img");
		strContent = strContent.replaceAll("/></p><p><img", "/><img");
		strContent = strContent.replaceAll("<p><img", "<img");
		
		strContent = strContent.replaceAll("/></p>", "/>");
		
		strContent = ubbTxtToHtml(strContent);
		strContent = strContent.trim();
		
		Pattern pattern = null;
		Matcher matcher = null;
		
		// 图片编踪面板
		pattern = Pattern.compile(PATTERN_TYPE_IMG_ALT);
		matcher = pattern.matcher(strContent);
		strContent = matcher.replaceAll("<img src=\"$3\" width=\"$5\" height=\"$6\" alt=\"$1\" />");
		
		pattern = Pattern.compile(PATTERN_TYPE_IMG_2);
		matcher = pattern.matcher(strContent);
		int end = 0;
		String text = strContent;
		List<String> ubbList = new ArrayList<String>();
		List<Resource> list = new ArrayList<Resource>();
		Resource resource = null;
		
		while(end!=-1){
			if(matcher.find(end)){
				ubbList.add(matcher.group());
				end = matcher.end();
			}else{
				end = -1;
			}
		}
		pattern = null;
		matcher = null;
		String tag = null;
		int textIndex = 0;
		if( ubbList.size() > 0 ){
			int n = ubbList.size();
			
			for(int i = 0; i < n; i++){
				tag = ubbList.get(i);
				
				textIndex = text.indexOf(tag);
				
				// 如果出现前置纯文本则截掉
				if( textIndex > 0 ){
					resource = new Resource();
					text = text.substring(textIndex+tag.length());
				}
				
				resource = convResource(tag);
				resource.getParameters().put("ubb", tag);
				pattern = Pattern.compile(PATTERN_TYPE_NOTTXT);
				matcher = pattern.matcher(tag);
				resource.getParameters().put("alt", matcher.replaceAll("$5"));
				resource.getParameters().put("width", matcher.replaceAll("$3"));
				resource.getParameters().put("height", matcher.replaceAll("$4"));
				resource.getParameters().put("src", matcher.replaceAll("$1"));
				list.add(resource);
				
				//如果是最后一次且还有剩余文本
				if( (i+1) == n && !text.equals("") ){
					resource = new Resource();
					resource.setType(Resource.TYPE_TXT);
					//如果text还有tag残留
					if( text.lastIndexOf(tag) != -1 ){
						resource.getParameters().put("text", text.substring(text.lastIndexOf(tag)+tag.length()));
					}else{
						resource.getParameters().put("text", text);
					}
					text = "";
				}
			}
			return list;
		}
		
		return list;
	}
	
	/**
	 * 类型转换
	 * @param typeStr
	 * @return
	 */
	public static Resource convResource(String typeStr){
		// Classifies by prefix alone and case-sensitively: uppercase "<A" gives TYPE_UNKOWN, and
		// any text starting with "<a" counts as a link. TYPE_TXT is never returned here; the
		// converters build text resources directly.
		Resource resource = new Resource();
		
		if( typeStr.startsWith("<img") ){
			resource.setType(Resource.TYPE_IMG);
		}else if( typeStr.startsWith("<a") ){
			resource.setType(Resource.TYPE_A);
		}else if( typeStr.startsWith("<email") ){
			resource.setType(Resource.TYPE_EMAIL);
		}else if( typeStr.startsWith("<span style=\"font-size:large;\"") ){
			resource.setType(Resource.TYPE_V1);
		}else if( typeStr.startsWith("<span style=\"font-size:medium;\"") ){
			resource.setType(Resource.TYPE_V2);
		}else if( typeStr.startsWith("<embed") ){
			resource.setType(Resource.TYPE_MEDIA);
		}else{
			resource.setType(Resource.TYPE_UNKOWN);
		}
		return resource;
	}
	
	/**
	 * 图文资源类
	 */
	public static class Resource{
		/**
		 * These codes are compared with == against getType. TYPE_UNKOWN marks text that
		 * convResource could not classify.
		 */
		public static final int TYPE_IMG = 1;
		public static final int TYPE_A = 2;
		public static final int TYPE_EMAIL = 3;
		
		/**
		 * 一级大标题
		 */
		public static final int TYPE_V1 = 4;
		
		/**
		 * 二级小标题
		 */
		public static final int TYPE_V2 = 5;
		
		public static final int TYPE_TXT = 6;
		
		public static final int TYPE_MEDIA = 7;
		
		public static final int TYPE_PAR = 8;
		
		public static final int TYPE_UNKOWN = -1;
		/**
		 * Defaults to 0, which matches no type constant until setType is called.
		 */
		private int type;
		
		/**
		 * The converters store the keys "ubb", "alt", "width", "height" and "src" for images and
		 * "text" for text, all as Strings.
		 */
		private Map<String,Object> parameters = new HashMap<String,Object>();
		
		public Resource(){
			
		}
		
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		/**
		 * Returns the live map, which callers fill directly.
		 */
		public Map<String,Object> getParameters() {
			return parameters;
		}
		
		@Override
		public String toString(){
			// json-lib serialises bean properties through their getters, so the JSON carries type
			// and parameters.
			return JSONSerializer.toJSON(this).toString();
		}
		
	}
	
}
