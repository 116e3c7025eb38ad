package com.smarthome.app.model;

public class CodeRemoteData {
	
	private String CHECK_SUM = "CHECK_SUM";
	
	public CodeRemoteData(){
	
    }
	/**
	 * The three arrays are parallel and must be at least Code.length long. Replacements run in
	 * order, so later offsets apply to the already modified string.
	 */
	public String DecodeData(String DefaultCode,String[]Code,int[] StartAddr,int[]BitLength){
		int array_len = Code.length;
		for(int i = 0;i < array_len;i ++){
			DefaultCode = ReplaceCode(DefaultCode,Code[i],BitLength[i],StartAddr[i]);
		}
		return DefaultCode;
	}
	
	public String ReplaceCode(String ori_code,String code,int code_len,int offset){
		// Keeps characters 0..offset inclusive, so the code goes after offset. E.g. "abcdefg",
		// "XY", len 2, offset 1 gives "ab"+"XY"+"efg".
		String sub_head_string = ori_code.substring(0,offset+1);
		String sub_tail_string = ori_code.substring(offset + code_len+1);
		return sub_head_string.concat(code).concat(sub_tail_string);
	}
	/*
	 *  The following three methods generate the bit-flow
	 *  ReplacElementCode	-	replace zero or one by program logic
	 *
	 */
	public String ReplacElementCode(String Code,String One,String Zero){ 
		// Only '1' and '0' are expanded; marker letters pass through for ReplacSpecialCode.
		String result = "";
		for(int i = 0;i < Code.length();i ++){
			char c = Code.charAt(i);
			if(c == '1'){
				result += One;
			}
			else if(c == '0'){
				result += Zero;
			}
			else{
				result += c;
			}
		}
		return result;
	}
	/*
	 *  ReplacSpecialCode	-	replace the markers S, A, B, C and D by the given strings
	 */
	public String ReplacSpecialCode(String Code,String S,String A,String B,String C,String D,String E) {
		String temp_code = Code;
		// Order matters: a replacement that contains a later marker letter is replaced again.
		temp_code = temp_code.replace("S",S);
		temp_code = temp_code.replace("A",A);
		temp_code = temp_code.replace("B",B);
		temp_code = temp_code.replace("C",C);
		temp_code = temp_code.replace("D",D);
		return temp_code;
	}
	
	/*
	 *  getCheckSum	-	program logic do checksum operation
	 */
	public String getCheckSum(String Code,String E){ 
		int data = 0;
		// Runs only when E is "CHECK_SUM". S, A and E are stripped, and full 8-bit groups are
		// summed mod 256. E.g. 00000011 + 11111111 = 258, which gives 00000010 in place of "E".
		if(E.equals(CHECK_SUM)){
			String tmp = "";
			String code_tmp = Code;
			code_tmp = code_tmp.replace("S","").replace("A","").replace("E","");
			for(int i = 0;i < code_tmp.length()/8;i ++){		
				data += Integer.parseInt(code_tmp.substring(i*8,(i+1)*8),2);
			}
			data = data & 0xFF;
			tmp = Integer.toBinaryString(data);
			while(tmp.length() < 8){
				tmp = "0".concat(tmp);
			}
			Code = Code.replace("E",tmp);
		}
		
		return Code;
	}
	/*
	 * Because java doesn't support data I/O of bit-level,therefore
	 * we use the method to convert original 2-base sequences into
	 * 16 base sequences.
	 * 
	 * The 8 bits which are the smallest units of bit sequence data
	 * will be combined and converted into HEX string.
	 */
	public String ChangeToBitflow(String Code,int Length_temp) {
		// Pads with zeros to a multiple of 8 bits. E.g. 10 bits become 16, giving 4 hex digits.
		int ArrayLen_tmp = Code.length()/8;
		int Length = Code.length();	
		String bitflow = "";
		String temp = "";
		if(Length > 8*ArrayLen_tmp){
			for(int i = 0;i < (ArrayLen_tmp+1)*8 - Length;i++){
				Code = Code + "0";
			}
		}	
		for(int i = 0;i < Code.length();i++){
			temp = temp.concat(Code.substring(i,i+1));
			if(temp.length() == 8){
				bitflow = bitflow.concat(binaryString2hexString(temp));
				temp = "";
			}
			else if(i == Code.length()-1){
				int str_len = temp.length();			
				for(int k = 0;k < 8 - str_len;k ++)				
					temp  ="0".concat(temp);				
				bitflow = bitflow.concat(binaryString2hexString(temp));
				temp = "";	
				}
		}


		return bitflow;
	}
	
	public String binaryString2hexString(String bString)
	{
		// Returns null when the input is empty or not whole bytes. Each 4 bits become one
		// lowercase hex digit, e.g. "10100001" gives "a1".
		if (bString == null || bString.equals("") || bString.length() % 8 != 0)
			return null;
		StringBuffer tmp = new StringBuffer();
		int iTmp = 0;
		for (int i = 0; i < bString.length(); i += 4)
		{
			iTmp = 0;
			for (int j = 0; j < 4; j++)
			{
				iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
			}
			tmp.append(Integer.toHexString(iTmp));
		}
		return tmp.toString();

	}
	/*
	 * 	Function interface used to compute appliance's bit-flow
	 * 	input:		eep's model image:DefaultCode
	 * 				positions which need to be replaced:Start
	 * 				controlling code who's length is flexible:code
	 * 				lengths of the replaced parts:BitLen
	 * 				
	 * 				Does the checksum, then replaces the element and special codes
	 * 				and converts the result into a HEX string
	 */
	public String[] GetModelBitFlow(String DefaultCode,String[]code,int[] Start,int[] BitLen,String One, String Zero, String S, String A, String B , String C, String D, String E){
		String data[];
		data = new String[2];
		// data[0] is the substituted bit string before the checksum; data[1] is the final hex
		// output.
		data[0] = DecodeData(DefaultCode,code,Start,BitLen);
		String tmp_code = data[0];
		tmp_code = getCheckSum(tmp_code,E);	
		data[1] = ReplacElementCode(tmp_code,One,Zero);
		data[1] = ReplacSpecialCode(data[1],S,A,B,C,D,E);
		data[1] = ChangeToBitflow(data[1],16);
		
		return data;
	}
	
}
