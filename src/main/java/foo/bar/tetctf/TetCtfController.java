/*
 * Accepts an XML POST body, echoes it to standard output and passes it to Utils.transform, which
 * parses it and applies the parsed document to itself as a stylesheet. The model's output
 * attribute then holds a refusal or a greeting, and transform failures surface as TetCtfException.
 */
package foo.bar.tetctf;

import javax.xml.transform.TransformerException;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/tetctf/2022")
public class TetCtfController {
	@RequestMapping(value = "/transform2newyear", consumes = {MediaType.TEXT_XML_VALUE}, method = RequestMethod.POST)
	public String transform(final Model model,
	                        @RequestBody(required = false) final String doc) throws TransformerException {
		String output;
		// A request without a body skips processing.
		if (doc == null || doc == "") {
			output = "nope!";
		} else {
			System.out.println("Processing ...");
			System.out.println(doc);
			System.out.println("---------");
			try {
				// The transformed result is discarded; only completing without an exception
				// selects the greeting.
				Utils.transform(doc);
				output = "Happy new year and enjoy TetCTF 2022 !";
				System.out.println("Done ...");
			} catch (TransformerException e) {
				// Only the message survives; the original cause is dropped.
				throw new TetCtfException("TransformerException");
			}
		}
		model.addAttribute("output", output);
		return "output";
	}

}
