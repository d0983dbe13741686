/*
 * Fetches a web page to report its declared character set and its title text. getHeadInfo first
 * calls getEncoding, which opens its own connection and scans the lines for a content-type charset
 * declaration. It then opens a second connection, decodes the body with that charset (or the
 * platform default when none was found), and passes the lines that span the title tag to the
 * private getTitle regex. Both connections use the same 10-second connect and read timeout.
 */
package com.altavex.dTourist.webshare.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML内容解析工具
 */
public class HtmlUtil {

	private static final int timeout = 10000;
	
	/**
	 * 取得页面编码和标题
	 * 
	 * @param url 页面地址
	 * @return 包含"encoding"和"title"的Map，url为空时返回null
	 */
	public static Map<String, String> getHeadInfo(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// A null or empty url returns null; a malformed URL or any I/O failure is only printed,
		// and the result is then an empty map without either key.
		if (url != null && !"".equals(url)) {
			try {
				URL myUrl = new URL(url);
				URLConnection urlcon = myUrl.openConnection();
				urlcon.setConnectTimeout(timeout);
				urlcon.setReadTimeout(timeout);
				
				String encoding;
				// For one fixed address the charset is forced instead of being read from the page.
				if ("http://www.wzta.gov.cn/".equals(url) || "http://www.wzta.gov.cn".equals(url)) {
					encoding = "GB2312";
				} else {
					encoding = getEncoding(url);
				}
				
				BufferedReader in;
				if (encoding != null) {
					in = new BufferedReader(new InputStreamReader(urlcon
							.getInputStream(), encoding));
				}
				else {
					in = new BufferedReader(new InputStreamReader(urlcon
							.getInputStream()));
				}
				
				StringBuffer sb = new StringBuffer();
				String line;
				boolean findStart = false;
				boolean findEnd = false;
				// The lines from the one with an opening title tag through the one with the
				// closing tag are joined without separators, e.g. "<title>Foo" and "Bar</title>"
				// give "<title>FooBar</title>". Reading stops once the closing tag has been seen.
				while ((line = in.readLine()) != null && !findEnd) {
					if (line.toLowerCase().indexOf("<title>") >= 0) {
						findStart = true;
					}
					if (line.toLowerCase().indexOf("</title>") >= 0) {
						findEnd = true;
					}
					if (findStart) {
						sb.append(line);
					}
				}
				
				String title = getTitle(sb);
				map.put("encoding", encoding);
				map.put("title", title);
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		} else map = null;
		
		return map;
	}
	

	private static String getTitle(StringBuffer html) {
		String title = "";
		// 取<title>之后直到</title>(或内容结尾)的文本
		Pattern p = Pattern.compile("<title>((?:(?!</title>).)*)", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(html);
		if (m.find()) {
			title = m.group(1);
		} 
		return title;
	}
	
	public static String getTitle(String url) {
		return getHeadInfo(url).get("title");
	}
	
	
	/**
	 * 取得页面编码
	 * 
	 * @param url 页面地址
	 * @return 页面声明的charset，找不到时返回null
	 */
	public static String getEncoding(String url) {
		String encoding = null;
		try {
			URL myUrl = new URL(url);
			URLConnection urlcon = myUrl.openConnection();
			urlcon.setConnectTimeout(timeout);
			urlcon.setReadTimeout(timeout);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					urlcon.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.toLowerCase().indexOf("content-type") >= 0
						&& line.toLowerCase().indexOf("charset") >= 0) {
					// Takes the name after "charset=", in any case, quoted or not, so
					// content="text/html; charset=utf-8" yields utf-8. Only the first
					// matching line counts.
					Matcher m = Pattern.compile("charset\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE).matcher(line);
					encoding = m.find() ? m.group(1) : null;
					break;
				}
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return encoding;
	}

}
