package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * The CMC PKI respnose contains response messages from the server to the client.
 * <pre>
 * 	PKIResponse	::=	SEQUENCE	{
 *		controlSequence 	SEQUENCE SIZE (0..MAX) OF
 *				TaggedAttribute,
 *		cmsSequence 		SEQUENCE SIZE (0..MAX) OF
 *				TaggedContentInfo,
 *		otherMsgSequence 	SEQUENCE SIZE (0..MAX) OF
 *				OtherMsg
 * 	}
 * </pre>
 *
 */
public class PKIResponse extends ASN1Encodable {
	/**
	 * The three vectors map in order to controlSequence, cmsSequence and otherMsgSequence.
	 * toASN1Object wraps each one in its own SEQUENCE, so an empty vector is encoded as an empty
	 * SEQUENCE, not left out.
	 */
	public ASN1EncodableVector firstPart;
	public ASN1EncodableVector secondPart;
	public ASN1EncodableVector thirdPart;

	/**
	 * Creates a new instance of PKIResponse.
	 *
	 * @param first the first part of the PKIResponse including attributes for the client.
	 * @param second the second part of the PKIResponse including signed data, enveloped data in PKCS#7 format
	 * @param third	the third part of the PKIResponse including other miscellaneous messages
	 */
	public PKIResponse(ASN1EncodableVector first, ASN1EncodableVector second,
		ASN1EncodableVector third) {

		if (first == null) {
			// An empty vector stands in for a missing part so that all three inner sequences can
			// still be encoded; SIZE (0..MAX) allows an empty one.
			this.firstPart = new ASN1EncodableVector();
		} else {
			this.firstPart = first;
		}

		if (second == null) {
			this.secondPart = new ASN1EncodableVector();
		} else {
			this.secondPart = second;
		}

		if (third == null) {
			this.thirdPart = new ASN1EncodableVector();
		} else {
			this.thirdPart = third;
		}
	}

	/**
	 * Creates a new instance of PKIResponse.
	 *
	 * @param seq reads a PKIResponse object.
	 */
	public PKIResponse(ASN1Sequence seq) {
		int count = seq.size();

		// All three inner sequences must be present, even when empty, so a sequence with two or
		// four elements is rejected.
		if(count != 3)
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("PKIResponse"));

		// Parts start out empty, so an inner sequence of size zero leaves its field as an empty
		// vector rather than null.
		this.firstPart  = new ASN1EncodableVector();
		this.secondPart = new ASN1EncodableVector();
		this.thirdPart  = new ASN1EncodableVector();

		for (int i = 0; i < count; i++) {
			// Each top-level element must itself be a sequence. Its entries are copied one by one
			// into the vector that matches its position i.
			ASN1Sequence temp = ASN1Sequence.getInstance(seq.getObjectAt(i));

			for(int j = 0; j < temp.size(); j++){
				switch(i){
				case 0:
					this.firstPart.add(temp.getObjectAt(j));
					break;
				case 1:
					this.secondPart.add(temp.getObjectAt(j));
					break;
				case 2:
					this.thirdPart.add(temp.getObjectAt(j));
				}
			}
		}
	}

	/**
	 * Gets an instance of a PKIResponse object.
	 *
	 * @param atag an ASN.1 tagged object.
	 * @param explicit indicates that the tagged object will be parsed in the explicit manner.
	 * @return an instance of PKIResponse object.
	 */
	public static PKIResponse getInstance(
			ASN1TaggedObject atag, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(atag, explicit));
	}

	/**
	 * Gets an instance of a PKIResponse object.
	 *
	 * @param obj a given parameter.
	 * @return an instance of PKIResponse object.
	 */
	public static PKIResponse getInstance(Object obj) {
		if (obj instanceof PKIResponse) {
			return (PKIResponse)obj;
		}

		if (obj instanceof ASN1Sequence) {
			return new PKIResponse((ASN1Sequence)obj);
		}

		throw new IllegalArgumentException(Resource.getErrMsg(
				"err.unknown.object"));
	}

	/**
	 * Returns the first part of the PKIResponse which includes attribute values.
	 *
	 * @return The ASN.1 encodable vector of the attributes included in the response.
	 */
	public ASN1EncodableVector getFirstPart() {
		return this.firstPart;
	}

	/**
	 * Returns the second part of the PKIResponse which includes SignedData or EnvelopedData.
	 *
	 * @return The ASN.1 encodable vector of the SignedData or EnvelopedData included in the response.
	 */
	public ASN1EncodableVector getSecondPart() {
		return this.secondPart;
	}

	/**
	 * Returns the third part of the PKIResponse which includes other miscellaneous messages.
	 *
	 * @return The ASN.1 enconable vector of the other miscellaneous messages included in the respnose.
	 */
	public ASN1EncodableVector getThirdPart() {
		return this.thirdPart;
	}

	/**
	 * Returns the DER object of the PKIResponse.
	 */
	@Override
	public DERObject toASN1Object() {
		// The order first, second, third must match the parsing constructor, which assigns each
		// part by its position.
		DEREncodableVector vector = new ASN1EncodableVector();

		vector.add(new DERSequence(this.firstPart));
		vector.add(new DERSequence(this.secondPart));
		vector.add(new DERSequence(this.thirdPart));

		return new DERSequence(vector);
	}
}
