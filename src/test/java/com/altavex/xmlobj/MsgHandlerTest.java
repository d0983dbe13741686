/*
 * Checks MsgHandler's conversion between beans and its XML message format. Each test round-trips
 * command objects and compares both the class and the XML regenerated from the rebuilt object.
 * Further tests cover list fields of strings and of nested beans, fields left null, the handler's
 * own main method, and rejection of bad input with MsgException. The last test checks that
 * XmlParserUtils returns null on failure and does not include an external entity's content.
 */
package com.altavex.xmlobj;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.altavex.command.DocumentCommand;
import com.altavex.command.MediaCommand;
import com.altavex.command.PhotoCommand;
import com.altavex.command.ShowCaseCommand;
import com.altavex.command.UserAddressCommand;
import com.altavex.command.UserCommand;
import com.altavex.util.XmlParserUtils;
import com.altavex.xmlobj.util.MsgException;
import com.altavex.xmlobj.util.MsgHandler;

/**
 * 对象与XML互转：getObject(getDocString(bean))
 */
public class MsgHandlerTest {

	private final MsgHandler mh = MsgHandler.getInstance();

	/** 往返后类相同，再次输出的XML与原XML一致 */
	private Object roundTrip(Object bean) throws MsgException {
		String xml = mh.getDocString(bean);
		Object back = mh.getObject(xml);
		// The rebuilt object must be of exactly the same class, not a subclass or a substitute.
		assertSame(bean.getClass(), back.getClass());
		// Serializing the rebuilt object must give identical XML, which catches fields that are
		// dropped or altered on the way.
		assertEquals(xml, mh.getDocString(back));
		return back;
	}

	@Test
	public void flatBeanKeepsStringFieldsWithXmlSpecialChars() throws Exception {
		DocumentCommand dc = new DocumentCommand();
		dc.setUrl("http://127.0.0.1:8080/a.jpg;http://127.0.0.1:8080/b.jpg;");
		// The name holds <, >, & and ", which must be escaped in the XML and restored exactly.
		dc.setName("a<1>&\"b\".jpg;");
		dc.setSelection("幻灯片");
		dc.setIsDelete("true");
		DocumentCommand back = (DocumentCommand) roundTrip(dc);
		assertEquals(dc.getUrl(), back.getUrl());
		assertEquals("a<1>&\"b\".jpg;", back.getName());
		assertEquals("幻灯片", back.getSelection());
		// The ip field was never set, yet it comes back as an empty string.
		assertEquals("", back.getIp());
		assertEquals("true", back.getIsDelete());
	}

	@Test
	public void listsOfStringsAndOfBeans() throws Exception {
		UserCommand user = new UserCommand();
		user.setName("三");
		user.setPhone(new ArrayList<String>(Arrays.asList("13800000000", "0574-1234")));
		UserAddressCommand addr = new UserAddressCommand();
		addr.setCity("宁波");
		addr.setZip_code("315000");
		// The home-address list returned by the getter is modified in place; nothing sets it.
		user.getHome_address().add(addr);
		UserCommand back = (UserCommand) roundTrip(user);
		assertEquals(Arrays.asList("13800000000", "0574-1234"), back.getPhone());
		// Email was never filled, and it comes back as an empty list rather than null.
		assertTrue(back.getEmail().isEmpty());
		assertEquals("宁波", back.getHome_address().get(0).getCity());
		assertEquals("315000", back.getHome_address().get(0).getZip_code());

		// The nested list holds objects of the same class, so the handler must recurse into list
		// items.
		ShowCaseCommand sc = new ShowCaseCommand("f", "p", "z", "n");
		sc.getShowCaseList().add(new ShowCaseCommand("1.zip", "/sdcard/1", "http://127.0.0.1:8080/1.zip", "产品一"));
		sc.getShowCaseList().add(new ShowCaseCommand("2.zip", "/sdcard/2", "http://127.0.0.1:8080/2.zip", "产品二"));
		ShowCaseCommand scBack = (ShowCaseCommand) roundTrip(sc);
		assertEquals(2, scBack.getShowCaseList().size());
		assertEquals("产品二", scBack.getShowCaseList().get(1).getProducetName());
		assertEquals("http://127.0.0.1:8080/1.zip", scBack.getShowCaseList().get(0).getZipUrl());
	}

	/** 带 List 字段的对象 */
	public static class Tour {
		/**
		 * Arrays.asList gives a fixed-size list rather than an ArrayList, and the round trip must
		 * still write it and set it back.
		 */
		private List<String> sights = Arrays.asList("西湖", "灵隐寺");

		public List<String> getSights() {
			return sights;
		}

		public void setSights(List<String> sights) {
			this.sights = sights;
		}
	}

	@Test
	public void nullFieldsStayNullAndListFieldTakesAnyList() throws Exception {
		MediaCommand mc = new MediaCommand();
		mc.setUrl("http://127.0.0.1:8080/a.mp3");
		MediaCommand mcBack = (MediaCommand) roundTrip(mc);
		assertEquals("http://127.0.0.1:8080/a.mp3", mcBack.getUrl());
		assertNull(mcBack.getMediaName());
		// The position field was not set, yet it comes back as "0".
		assertEquals("0", mcBack.getPosition());
		Student stu = (Student) roundTrip(new Student());
		assertNull(stu.getAge());
		assertNull(stu.getFlag());
		assertEquals(Arrays.asList("西湖", "灵隐寺"), ((Tour) roundTrip(new Tour())).getSights());
	}

	@Test
	public void mainRunsAndPrintsItsRoundTrip() throws Exception {
		// Output is captured in UTF-8 so the Chinese text printed by main can be matched; the
		// original stream is restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			MsgHandler.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		assertTrue(printed, printed.contains("******name: 李四&"));
		assertTrue(printed, printed.contains("******flag: true"));
		assertTrue(printed, printed.contains("******phones: []"));
		assertTrue(printed, printed.contains("-----------------------"));
	}

	/**
	 * These wrap a message in the document structure that getObject reads.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><configuration><messages>";
	private static final String TAIL = "</messages></configuration>";

	private void assertMsgException(String xml) {
		try {
			mh.getObject(xml);
			fail("MsgException expected: " + xml);
		} catch (MsgException e) {
			// expected
		}
	}

	@Test
	public void malformedXmlUnknownClassAndUnknownPropertyEndInMsgException() throws Exception {
		// The message element is never closed, so the document is malformed.
		assertMsgException(HEAD + "<message isPrimitive=\"false\" clazz=\"com.altavex.command.DocumentCommand\">" + TAIL);
		assertMsgException(HEAD + "<message isPrimitive=\"false\" clazz=\"com.altavex.command.NoSuchCommand\"/>" + TAIL);
		assertMsgException(HEAD + "<message isPrimitive=\"false\" clazz=\"com.altavex.command.DocumentCommand\">"
				+ "<property name=\"noSuchField\" value=\"x\" dataType=\"java.lang.String\"/></message>" + TAIL);
		// An unknown property inside a list item also fails the whole conversion.
		assertMsgException(HEAD + "<message isPrimitive=\"false\" clazz=\"com.altavex.command.PhotoCommand\">"
				+ "<list name=\"photoInfo\"><message isPrimitive=\"false\" clazz=\"com.altavex.command.PhotoInfo\">"
				+ "<property name=\"noSuchField\" value=\"x\" dataType=\"java.lang.String\"/></message></list></message>" + TAIL);
		// 只建本应用消息对象的类
		assertMsgException(HEAD + "<message isPrimitive=\"false\" clazz=\"java.lang.Object\"/>" + TAIL);
		// Inside a list, a class that is not allowed yields a null element instead of an
		// exception.
		PhotoCommand pc = (PhotoCommand) mh.getObject(HEAD + "<message isPrimitive=\"false\" clazz=\"com.altavex.command.PhotoCommand\">"
				+ "<list name=\"photoInfo\"><message isPrimitive=\"false\" clazz=\"java.lang.Object\"/></list></message>" + TAIL);
		assertNull(pc.getPhotoInfo().get(0));
	}

	@Test
	public void xmlParserUtilsReturnsNullOnFailureAndLoadsNoExternalEntity() throws Exception {
		XmlParserUtils parser = new XmlParserUtils();
		// An unclosed root gives null rather than throwing.
		assertNull(parser.parse("<result><code>0</code>"));
		assertEquals("0", parser.parse("<result><code>0</code></result>").getRootElement().getChildText("code"));
		String xxe = "<!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/hostname\">]><a>&x;</a>";
		// The external entity must resolve to nothing, so no file content ends up in the text.
		assertEquals("", parser.parse(xxe).getRootElement().getText());
	}
}
