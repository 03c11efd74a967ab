package com.soltato.jcaos.asn1;

/** Marks a type that is an ASN.1 CHOICE: it is never implicitly tagged. */
public interface ASN1Choice {
}
