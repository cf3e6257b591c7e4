/*
 * Serializes a DOM document to a stream through an identity JAXP transformer with fixed output
 * settings.
 */
package solvitix.modules.schema.io;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes XML documents.
 */
public class DocumentManager
{

/** writes the document, indented, in UTF-8, with a document type of the system id. */
public static void storeDocument(Document document,OutputStream out,String systemId) throws Exception
{
	Transformer transformer=TransformerFactory.newInstance().newTransformer();
	transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
	transformer.setOutputProperty(OutputKeys.INDENT,"yes");
	// The indent width is an extension property in the xml.apache.org namespace; a transformer
	// that does not know it keeps its own indentation.
	transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
	// The system id is written as the SYSTEM identifier of the DOCTYPE.
	transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,systemId);
	transformer.transform(new DOMSource(document),new StreamResult(out));
}

}
