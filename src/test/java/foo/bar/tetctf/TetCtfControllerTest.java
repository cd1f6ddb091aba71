/*
 * Exercises the XML transform POST endpoint through MockMvc in a full Spring Boot context. A valid
 * XSLT stylesheet renders the "output" view, and an empty body yields a "nope!" page. Malformed,
 * DTD-bearing or non-stylesheet bodies fail through one helper that expects the controller's
 * exception wrapped in a ServletException.
 */
package foo.bar.tetctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import jakarta.servlet.ServletException;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class TetCtfControllerTest {
	private static final String URL = "/tetctf/2022/transform2newyear";

	@Autowired
	private MockMvc mvc;

	/**
	 * Expects the POST to throw, asserts that the cause is a TetCtfException and returns it so
	 * callers can check its message; any other cause type fails the test.
	 */
	private TetCtfException rejected(final String doc) {
		final ServletException e = assertThrows(ServletException.class,
			() -> mvc.perform(post(URL).contentType(MediaType.TEXT_XML).content(doc)));
		return assertInstanceOf(TetCtfException.class, e.getCause());
	}

	@Test
	void transformsStylesheet() throws Exception {
		final String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"/\"><p>hi</p></xsl:template></xsl:stylesheet>";
		mvc.perform(post(URL).contentType(MediaType.TEXT_XML).content(xsl))
			.andExpect(status().isOk())
			.andExpect(view().name("output"))
			.andExpect(content().string(Matchers.containsString("Happy new year and enjoy TetCTF 2022 !")));
	}

	@Test
	void emptyDocumentAnswersNope() throws Exception {
		// No content is set, so the request body is empty.
		mvc.perform(post(URL).contentType(MediaType.TEXT_XML))
			.andExpect(status().isOk())
			.andExpect(content().string(Matchers.containsString("nope!")));
	}

	@Test
	void rejectsDtdWhereverPreParsingFindsIt() {
		// Each case puts the DOCTYPE after a different prolog item (nothing, a comment, an XML
		// declaration); the document doubles as the assertion message, showing which case failed.
		for (final String doc : new String[] {"<!DOCTYPE a><a/>", "<!-- c --><!DOCTYPE a><a/>",
			"<?xml version=\"1.0\"?><!DOCTYPE a><a/>"}) {
			assertEquals("SECURITY WARNING: Potential DOS attack detected. The XML message contains a DTD. "
				+ "Therefore, the message is rejected.", rejected(doc).getMessage(), doc);
		}
	}

	@Test
	void rejectsMalformedXml() {
		// Checks only the exception type, not its message.
		rejected("<a>");
	}

	@Test
	void rejectsDocumentThatIsNotStylesheet() {
		// Well-formed but not a stylesheet, so the message names the transformer failure rather
		// than the DTD warning.
		assertEquals("TransformerException", rejected("<a>hi</a>").getMessage());
	}
}
