/*
 * Signs and checks XML with the JDK's XML Digital Signature API and reads signature parts with
 * JDOM. Signing parses the text into a namespace-aware DOM, appends an enveloped signature as the
 * root's last child and serialises the document back. Verification parses it again, takes the key
 * from the first embedded X509Certificate and validates the first Signature element. The info
 * method works on a JDOM tree and looks only for a Signature that is a direct child of the root,
 * the place signing puts it.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLSignUtil extends SuperUtil {

	public XMLSignUtil(String appName) { super(appName); }

	/** Signs the whole document with an enveloped RSA-SHA256 signature carrying cert; returns the signed document. */
	public String BJX_SignedDataXML_Sign(String xml, PrivateKey key, X509Certificate cert) throws XmlSignException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// The DSig API finds and builds elements by namespace, so a parser without namespace
			// awareness would not see the Signature elements.
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
			// URI "" references the whole document, and the enveloped transform leaves the
			// Signature out of its own digest, so the signature can sit inside the document it
			// covers.
			Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
					Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
			// Inclusive canonicalization without comments; SignatureMethod.RSA_SHA256 needs an RSA
			// key, otherwise signing fails with XmlSignException.
			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			fac.newXMLSignature(si, kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert)))))
					.sign(new DOMSignContext(key, doc.getDocumentElement()));
			StringWriter sw = new StringWriter();
			// An identity transformer serialises the signed DOM, new Signature included, back to
			// text.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (Exception e) {
			errorlog("Exception in XML signing", e);
			debuglog("Exception in XML signing");
			throw new XmlSignException("Exception in XML signing");
		}
	}

	/** Validates the document's signature with the certificate in its KeyInfo; hashAlg is the caller's hash-type code. */
	public boolean BJX_SignedDataXML_Verify(String xml, int hashAlg) throws XmlVerifySignException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			// Matching is by namespace, so a Signature element outside the XML Signature namespace
			// is not counted.
			NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
			// Throwing here sends a missing signature to XmlVerifySignException rather than false.
			if (nl.getLength() == 0) throw new Exception("No Signature element");
			// The first X509Certificate anywhere in the document supplies the key; line breaks in
			// its text are skipped by BJS_DecodeBase64, and a document without one ends in
			// XmlVerifySignException.
			String b64 = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate").item(0).getTextContent();
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(new Base64Util(applicationName).BJS_DecodeBase64(b64)));
			// Only the first Signature element is validated.
			DOMValidateContext ctx = new DOMValidateContext(cert.getPublicKey(), nl.item(0));
			// validate gives false when a digest or the signature value does not match the
			// certificate's key.
			return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx);
		} catch (Exception e) {
			errorlog("Exception in XML signature verifying", e);
			debuglog("Exception in XML signature verifying");
			throw new XmlVerifySignException("Exception in XML signature verifying");
		}
	}

	/** Info of a signed document: 1 the document without Signature, 2 the signer certificate (Base64), 3 the signature value; else null. */
	public String BJX_getXMLSignatureInfo(String xml, int type) throws GetXMLSignInfoException, JDOMException {
		try {
			// Parse errors are JDOMException and are rethrown as they are below; every other
			// failure becomes GetXMLSignInfoException.
			org.jdom.Document doc = new SAXBuilder().build(new StringReader(xml));
			Namespace ns = Namespace.getNamespace(XMLSignature.XMLNS);
			// Only a Signature that is a direct child of the root is found, which is where
			// BJX_SignedDataXML_Sign puts it.
			Element sig = doc.getRootElement().getChild("Signature", ns);
			if (sig == null) throw new Exception("No Signature element");
			if (type == 1) {
				// Detaching changes only this parsed copy; the caller's string stays as it was.
				sig.detach();
				return new XMLOutputter().outputString(doc);
			}
			// Whitespace is stripped so the Base64 comes back on one line; a missing KeyInfo or
			// X509Data gives a NullPointerException, reported as GetXMLSignInfoException.
			if (type == 2) return sig.getChild("KeyInfo", ns).getChild("X509Data", ns).getChildText("X509Certificate", ns).replaceAll("\\s", "");
			// Any type other than 1, 2 or 3 gives null.
			return type == 3 ? sig.getChildText("SignatureValue", ns).replaceAll("\\s", "") : null;
		} catch (JDOMException e) {
			throw e;
		} catch (Exception e) {
			errorlog("Exception in getting XML signature info", e);
			debuglog("Exception in getting XML signature info");
			throw new GetXMLSignInfoException("Exception in getting XML signature info");
		}
	}
}
