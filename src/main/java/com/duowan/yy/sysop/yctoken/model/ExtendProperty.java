/*
 * Holds one named, typed extension property as raw bytes: a UTF-8 name and its byte length, a
 * DataType code, and a value with its byte length. Each constructor converts a Java, joou unsigned
 * or String value into bytes and passes them to init, which encodes the name, enforces the
 * 255-byte name limit and fills the fields. Numbers are written little-endian at their type's
 * fixed width. The setters never recompute the stored lengths, so callers must keep them in step.
 */
package com.duowan.yy.sysop.yctoken.model;

import com.duowan.yy.sysop.yctoken.exception.YCTokenException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joou.UByte;
import org.joou.UInteger;
import org.joou.ULong;
import org.joou.UShort;

public class ExtendProperty {
	  /**
	   * 属性名称长度
	   */
    private byte lenOfName;
    /**
     * 属性名称
     */
    private byte[] name;
    
    /**
     * 属性值类型
     */
    private DataType dataType;
    
    
    /**
     * 属性值长度
     */
    private short lenOfVal;
    
    /**
     * 属性值
     */
    private byte[] value;
    
    /**
     * Each constant carries a numeric code from 1 to 9, which type() returns.
     */
    public static enum DataType{
    	/**
    	 * 表示无符号
    	 */
    	UNSIGN_BYTE(1), UNSIGN_SHORT(2), UNSIGN_INT(3), UNSIGN_LONG(4),
    	    BYTE(5), SHORT(6), INT(7), LONG(8), STRING(9);
    	
    	private int _type; 
    	
    	 DataType( int type) {
           this._type = type;
        }
    	 
    	 public int type(){
    		 return _type;
    	 }
    	 
    	 /**
    	  * Codes 5 to 8 map back to BYTE, SHORT, INT or LONG, and every other code, including 1 to
    	  * 4, maps to STRING.
    	  */
    	 public static DataType getType(int _type){
    		 if(_type == BYTE.type()){
    			 return DataType.BYTE;
    		 }
    		 if(_type == SHORT.type()){
    			 return DataType.SHORT;
    		 }
    		 if(_type == INT.type()){
    			 return DataType.INT;
    		 }
    		 
    		 if(_type == LONG.type()){
    			 return DataType.LONG;
    		 }
    		 
    		 return DataType.STRING;
    	 }
    }
    
    
    
    
    
    public static void main(String []args){
    	     System.out.println(2);
    }
    
    
    public ExtendProperty(final String name, byte value  ) throws YCTokenException {
    	init(name, DataType.BYTE, (short)1, new byte[]{value});
    }
    
    /**
     * The length comes from the array, and init stores this same array rather than a copy.
     */
    public ExtendProperty(final String name, byte [] value ,DataType type) throws YCTokenException {
    	init(name, type, (short)value.length, value);
    }
    
    
    public ExtendProperty(final String name, short value  ) throws YCTokenException {
    	ByteBuffer  buffer  =  ByteBuffer.allocate(2);
    	buffer.order(ByteOrder.LITTLE_ENDIAN);
    	buffer.putShort(value);
    	
    	init(name, DataType.SHORT, (short)2, buffer.array());
    	
    	buffer.clear();
    }
    
    
    /**
     * Written little-endian, so the int 1 becomes the bytes 01 00 00 00 with lenOfVal 4.
     */
    public ExtendProperty(final String name, int value  ) throws YCTokenException {
    	ByteBuffer buffer = ByteBuffer.allocate(4);
    	buffer	.order(ByteOrder.LITTLE_ENDIAN);
    	buffer.putInt(value);
        init(name, DataType.INT, (short)4, buffer.array());
        buffer.clear();
    }
    
   
    public ExtendProperty(final String name, long value  )  throws YCTokenException {
    	ByteBuffer buffer = ByteBuffer.allocate(8);
    	buffer	.order(ByteOrder.LITTLE_ENDIAN);
    	buffer.putLong(value);
    	init(name , DataType.LONG , (short)8 , buffer.array());
    	buffer.clear();
    }
    
    
    public ExtendProperty(final String name, UByte value ) throws YCTokenException {
    	ByteBuffer buffer  = ByteBuffer.allocate(1);
    	buffer	.order(ByteOrder.LITTLE_ENDIAN);
    	buffer.put(value.byteValue());
    	init(name , DataType.UNSIGN_BYTE , (short)1 , buffer.array());
    	buffer.clear();
    }
    
    
    /**
     * The value is stored by its signed bit pattern, so UShort 65535 gives shortValue -1 and the
     * bytes FF FF. Only the DataType marks it as unsigned.
     */
    public ExtendProperty(final String name, UShort value  ) throws YCTokenException {
    	ByteBuffer buffer = ByteBuffer.allocate(2);
    	buffer	.order(ByteOrder.LITTLE_ENDIAN);
    	buffer.putShort(value.shortValue());
    	init(name , DataType.UNSIGN_SHORT , (short)2 , buffer.array());
    	buffer.clear();
    }
    
    
    public ExtendProperty(final String name, UInteger value  )  throws YCTokenException {
    	ByteBuffer buffer = ByteBuffer.allocate(4);
    	buffer	.order(ByteOrder.LITTLE_ENDIAN);
    	buffer.putInt(value.intValue());
    	init(name , DataType.UNSIGN_INT , (short)4 , buffer.array());
    	buffer.clear();
    }
    
    
    public ExtendProperty(final String name, ULong value  ) throws YCTokenException {
    	ByteBuffer buffer = ByteBuffer.allocate(8);
    	buffer	.order(ByteOrder.LITTLE_ENDIAN);
    	buffer.putLong(value.longValue());
    	init(name , DataType.UNSIGN_LONG , (short)8 , buffer.array());
    	buffer.clear();
    }
    
    
    /**
     * The value is stored as its UTF-8 bytes, so "abc" gives three bytes and lenOfVal 3.
     */
    public ExtendProperty(final String name , final String value) throws YCTokenException {
	    try{
	    	final byte []valBytes = value.getBytes("UTF-8");
	    	init(name, DataType.STRING , (short)valBytes.length , valBytes);
	    }catch( UnsupportedEncodingException e){
	    	e.printStackTrace();
	    }
    	 
    }
    
    /**
     * Every constructor calls this method. The limit applies to UTF-8 bytes, not characters, so a
     * name of 100 three-byte characters (300 bytes) raises YCTokenException.
     */
    private  void init(final String name ,final DataType type, final short lenOfVal, final byte[]value) 
    		throws YCTokenException{
    	try{
    		this.name =name.getBytes("UTF-8");
    		final int len = name.getBytes("UTF-8").length;
    		if( len > 255 )  {
    			throw new YCTokenException(name+ "属性值长度超过255");
    			
    		}
    		
	    	// Lengths from 128 to 255 are stored as negative bytes. For example, 200 is stored as
	    	// -56.
	    	this.lenOfName = (byte)len;
	    	this.dataType = type;
		    this.lenOfVal = lenOfVal;
			this.value = value;   
			
    	}catch(UnsupportedEncodingException e){
    		e.printStackTrace();
    	} 
		 
	   
    }
  


	/**
	 * This returns the signed byte. Mask it with 0xFF to recover name lengths over 127, so -56
	 * gives 200.
	 */
	public byte getLenOfName() {
		return lenOfName;
	}



	public void setLenOfName(byte lenOfName) {
		this.lenOfName = lenOfName;
	}



	public byte[] getName() {
		return name;
	}



	public void setName(byte[] name) {
		this.name = name;
	}



	public DataType getDataType() {
		return dataType;
	}



	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}



	public short getLenOfVal() {
		return lenOfVal;
	}



	public void setLenOfVal(short lenOfVal) {
		this.lenOfVal = lenOfVal;
	}



	public byte[] getValue() {
		return value;
	}



	public void setValue(byte[] value) {
		this.value = value;
	}
    
    
}
