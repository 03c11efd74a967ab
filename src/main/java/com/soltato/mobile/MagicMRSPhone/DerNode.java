/*
 * Parses and re-encodes DER tag-length-value bytes as a tree of nodes. parse walks the bytes
 * recursively and gives each element a node. Elements whose tag has bit 0x20 set get children; the
 * others get their value bytes copied into content. encode writes the tag, a short- or long-form
 * length from computeLength, and then either the content or each child's encode output in order.
 * Each tag is read and written as a single byte.
 */
package com.soltato.mobile.MagicMRSPhone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class DerNode
{
	/**
	 * Whole identifier byte; bit 0x20 marks a constructed node that holds children instead of
	 * content.
	 */
	public int tag = 0;
	/**
	 * Grows by one copied array for each child added during parsing; stays null for primitive
	 * nodes and for constructed nodes of zero length.
	 */
	public DerNode[] children = null;
	public byte[] content = null;
    
        
	public DerNode()
	{
		this.tag = 0;
	}
        private DerNode(int tag)
	{
            this.tag = tag;
	}


	public final static DerNode parse(byte[] data)
	{
                return DerNode.parseNode(data, null, 0, data.length, 0);
	}

        /**
         * Reads sibling elements from loc until allSize bytes are used, adds each one under
         * parent, and returns the last node created. With a null parent the first node becomes the
         * parent of later siblings, so for parse's single top-level element the result is the
         * root.
         */
        private static DerNode parseNode(byte[] data, DerNode parent, int loc, int allSize, int depth)
	{                
                int nextPos = loc+allSize;
                DerNode child = null;
            
                do
                {
                    int len = 0xFF & data[loc+1];
                    int offset = 0;

                    // Long form: the low 7 bits count the length bytes that follow, read
                    // big-endian. For example, 0x82 0x01 0x00 gives offset 2 and len 256.
                    if ((data[loc+1] & 0x80) != 0)
                    {
                            len    = 0;
                            offset = (data[loc+1] & 0x7F);

                            for(int i=0; i < offset; i++)
                                    len = (len<<8) + (0xFF & data[loc+2+i]);
                    }

                    child = null;

                    // 새로운 노드인 경우
                    if(parent == null)
                    {
                            child = new DerNode(0xFF & data[loc]);
                            parent = child;
                    }
                    // 부모 노드가 있을 경우
                    else
                    {
                            child = new DerNode(0xFF & data[loc]);

                            // Only constructed parents take children; otherwise the element is
                            // dropped and child is set to null.
                            if(parent.isConstructed())
                            {
                                    DerNode[] delNodes = parent.children;
                                    int nCnt = (delNodes != null) ? delNodes.length : 0;
                                    DerNode[] addNodes = new DerNode[nCnt+1];

                                    for(int i=0; i < nCnt; i++)
                                            addNodes[i] = parent.children[i];

                                    addNodes[nCnt] = child;
                                    
                                    parent.children = addNodes;
                            }
                            else
                            {
                                System.out.println("cannot add");                                
                                child = null;
                            }
                    }                    

                    // A constructed element recurses over its value bytes with the new node as
                    // parent; the header is 2+offset bytes, so the value starts there.
                    if((data[loc] & 0x20) != 0)
                    {
                        if(len > 0)
                            DerNode.parseNode(data, child, loc+2+offset, len, depth+1);
                    }
                    else
                    {
                            child.content = new byte[len];
                            System.arraycopy(data, loc+2+offset, child.content, 0, len);
                    }

                    // Moves past the header and the value to the next sibling; for example, a
                    // 5-byte value with a short-form length moves loc by 7.
                    loc = loc+2+offset+len;

                } while(loc < nextPos);

            return child;
	}

	private boolean isConstructed()
	{
		return (this.tag&0x20) != 0;
	}

	/**
	 * Returns the value length. For a leaf this is the content size. For a constructed node it is
	 * the sum over its children of each child's value length plus one tag byte and its length
	 * header. A child value of 127 or less adds one length byte. A larger one adds one byte plus
	 * its minimal big-endian byte count, so a 300-byte child adds 300+1+3 = 304.
	 */
	private long computeLength()
	{
		if(this.children == null)
		{
                    if(this.content == null)
                            return 0;
                    else
                            return this.content.length;
		}

		// 자식이 있을 경우
		long size = 0;
		long tagSize = 1;

		for(int i=0; i < this.children.length; i++)
		{
			DerNode node = this.children[i];

			long childSize = node.computeLength();

			long fieldlen = node.computeLength();
			long lenSize = 0;

			if(fieldlen > 127)
			{
                            lenSize = 0;

                            while(fieldlen != 0)
                            {
                                    lenSize++;
                                    fieldlen = (fieldlen >> 8);
                            }

                            lenSize+=1;
                            tagSize=1;	// for long form

                            childSize += (tagSize+lenSize);
			}
			else
			{
                            tagSize=1;
                            childSize += tagSize+1;
			}

			size += childSize;
		}

		return size;
	}

	/**
	 * A leaf returns its content array itself, while a constructed node concatenates each child's
	 * full encoding. On an IOException it prints the error and returns null.
	 */
	private byte[] contentBytes()
	{
		try
		{
                    if(this.children == null)
                    {
                            return this.content;
                    }
                    else
                    {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();

                            for(int i=0; i < this.children.length; i++)
                                    baos.write(this.children[i].encode());

                        return baos.toByteArray();
                    }
		}
		catch(IOException e)
		{
                    System.out.println("DerNode.dataToByteArray" + e.toString());
		}

		return null;
	}

	/**
	 * Writes the tag, then the length, then the content; returns null if writing fails.
	 */
	public final byte[] encode()
	{
		try
		{
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    baos.write((byte)this.tag);

                    long size = computeLength();

                    // 길이가 127 초과일 경우
                    if(size > 127)
                    {
                            int lenSize = 0;
                            long slen = size;

                            while(slen != 0)
                            {
                                    lenSize++;
                                    slen = slen>>8;
                            }

                            baos.write(0x80 | lenSize);

                            lenSize = lenSize-1;

                            for(int i=lenSize; i >= 0; i--)
                                    baos.write( ((int)(0xFF & (size>>(i*8)))) );
                    }
                    // 길이가 127 이하일 경우
                    else
                    {
                            baos.write(((int)(size&0xFF)));
                    }

                    byte[] ret = contentBytes();

                    // A leaf with null content gets only its tag and a zero length.
                    if(ret != null)
                    {
                            baos.write(ret);
                    }

                    return baos.toByteArray();
		}
		catch(IOException e)
		{
                    System.out.println("DerNode.toByteArray" + e.toString());
		}

		return null;
	}

}
