package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Set;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 * 	TaggedAttribute ::= SEQUENCE {
 *		bodyPartID BodyPartID,
 *		attrType OBJECT IDENTIFIER,
 *		attrValues SET OF AttributeValue
 * 	}
 * 	
 * 	Attribute ::= SEQUENCE {
 *		attrType OBJECT IDENTIFIER,
 *		attrValues SET OF AttributeValue
 * 	}
 * </pre>
 * 
 */
public class Attribute extends ASN1Encodable {
	/**
	 * attributeCode holds bodyPartID. This class always reads and writes the three-field
	 * TaggedAttribute form, never the two-field Attribute shown above.
	 */
	public DERInteger attributeCode;
	public DERObjectIdentifier attributeType;
	public ASN1EncodableVector attributeValues;

	/**
	 * Creates an encodable Attribute object.
	 * 
	 * @param code a control attribute type in BodyPartId format. 
	 * @param oid an object identifier which indicates a control attribute type according to the standards.
	 * @param values the attribute values.
	 */
	public Attribute(int code, DERObjectIdentifier oid,
			ASN1EncodableVector values) {
		// The int code is wrapped as an INTEGER. getCode turns it back into an int.
		this.attributeCode = new DERInteger(code);
		this.attributeType = oid;
		this.attributeValues = values;
	}
	
	/**
	 * Creates an encodable Attribute object.
	 * 
	 * @param code a control attribute type in BodyPartId format. 
	 * @param oid an object identifier which indicates a control attribute type according to the standards.
	 * @param values the attribute values.
	 */
	public Attribute(int code, String oid, ASN1EncodableVector values) {
		this(code, new DERObjectIdentifier(oid), values);
	}
	
	/**
	 * Creates an encodable Attribute object.
	 * 
	 * @param seq an ASN.1 encodable sequence containing the attribute data.
	 */
	public Attribute(ASN1Sequence seq) {
		int count = seq.size();
		
		// Only the TaggedAttribute layout, which has a leading bodyPartID, is accepted. A
		// two-element Attribute sequence is rejected.
		if (count != 3) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("Attribute"));
		}

		this.attributeCode  = DERInteger.getInstance(seq.getObjectAt(0));
		this.attributeType  = DERObjectIdentifier.getInstance(seq.getObjectAt(1));
		this.attributeValues = new ASN1EncodableVector();
		// The attrValues element is read through ASN1Set. Its members are then added one
		// at a time to a new vector.
		ASN1Set av = ASN1Set.getInstance(seq.getObjectAt(2));
		
		for (int i = 0; i < av.size(); i++) {
			this.attributeValues.add(av.getObjectAt(i));
		}
	}

	/**
	 * Gets an instance of an attribute extracted from the tagged object.
	 * 
	 * @param obj an asn.1 tagged object from which we read the attributes.
	 * @param explicit indicates that the tagged object will be extracted explicitly.
	 * @return the attribute read from the token.
	 */
	public static Attribute getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	/**
	 * Gets an instance of a TaggedAttribute extracted from the object.
	 * 
	 * @param obj a given parameter which instance can store a TaggedAttribute type data.
	 * @return the TaggedAttribute instance.
	 */
	public static Attribute getInstance(Object obj) {
		if (obj instanceof Attribute) {
			return (Attribute)obj;
		}
		
		if (obj instanceof ASN1Sequence) {
			return new Attribute((ASN1Sequence)obj);
		}

		throw new IllegalArgumentException(Resource.getErrMsg(
				"err.unknown.object"));
	}

	/**
	 * Gets the control attribute type.
	 * 
	 * @return the control attribute type in BodyPartId format.
	 */
	public int getCode() {
		// intValue keeps only the low 32 bits, so a bodyPartID outside the int range comes back
		// truncated.
		return this.attributeCode.getBigInteger().intValue();
	}
	
	/**
	 * Gets the object identifier of the control attribute type.
	 * 
	 * @return the object identifier of the control attribute type.
	 */
	public DERObjectIdentifier getType() {
		return this.attributeType;
	}
	
	/**
	 * Gets the control attribute values.
	 * 
	 * @return the control attribute values.
	 */
	public ASN1EncodableVector getValues() {
		return this.attributeValues;
	}

	/**
	 * Gets the content of the object into a DER object.
	 */
	@Override
	public DERObject toASN1Object() {
		// The order code, type, values must match the parsing constructor, which reads them by
		// index 0, 1 and 2.
		DEREncodableVector vector = new ASN1EncodableVector();
		
		vector.add(this.attributeCode);
		vector.add(this.attributeType);
		// Values are written as a SET to match the SET OF attrValues in the schema.
		vector.add(new DERSet(this.attributeValues));

		return new DERSequence(vector);
	}
}
