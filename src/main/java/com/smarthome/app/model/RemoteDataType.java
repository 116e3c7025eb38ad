/*
 * Parses a JSON description of an infrared remote, whose codes carry temperature, fan-speed, mode
 * and swing data, and turns button presses into bit streams. The constructor reads the top-level
 * fields, the encoding strings One, Zero and S through E, and the AcCode object, whose per-mode
 * entries become ModelType edit sets. Each bit-flow method passes the current DefaultCode and one
 * edit set to CodeRemoteData.GetModelBitFlow. It keeps result[0] as the new DefaultCode and
 * returns result[1], so successive calls build on one another. restoreData writes the latest
 * DefaultCode back into the original text.
 */
package com.smarthome.app.model;

import java.lang.reflect.Field;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class RemoteDataType {

	/**
	 * Each constant equals the name of a ModelType field below, which is what getModeBitFlow looks
	 * up by reflection; getModeBitFlow(HOT_MODEL) reads the HotModel field.
	 */
	public static final String AUTO_MODEL ="AutoModel";
	public static final String CODE_MODEL ="CodeModel";
	public static final String HOT_MODEL ="HotModel";
	public static final String DEHUM_MODEL ="DehumidifyModel";
	public static final String VENTI_MODEL ="VentilateModel";
	public static final String POWEROFF_MODEL ="PowerOffModel";
	public static final String BOOT_MODEL ="BootModel";
	public static final String WINSWEEP_L_R_MODEL ="WindSweepLeftRight";	
	public static final String WINSWEEP_UP_DOWN_MODEL ="WindSweepUpDown";
	public static final String WIN_AUTO_MODEL ="WindAutoModel";
	public static final String WIN_HIGH_MODEL ="WindHighModel";
	public static final String WIN_LOW_MODEL ="WindLowModel";
	public static final String WIN_MID_MODEL ="WindMidModel";
	
	//红外转发发送的数据字段	
	private String RemoteName;//遥控器名
	private String No;
	private String Version;
	private int DeviceType;
	private String Descript;//描述
	private String SaveUrl;
	private long User;
	private int TimeScale;
	private int IRFRQ;//遥控器频率
	
	/**
	 * Encoding strings passed unchanged to GetModelBitFlow with every edit; the trailing comments
	 * on those calls say what each one stands for.
	 */
	private String One;
	private String Zero;
	private String S;
	private String A;
	private String B;
	private String C;
	private String D;
	private String E;
	private String BootCode;
	private String PoweroffCode;
	private String[] MatchCode;
	private String UpdateTime;
	
	/**
	 * Parsed root of the constructor input; AcCode is its nested "AcCode" object, which
	 * restoreData updates and embeds again.
	 */
	private JSONObject jsonobject ;
	private JSONObject AcCode;
	private ModelType PowerOffModel;
	private ModelType BootModel ;
	private ModelType WindSweepLeftRight;
	private ModelType WindSweepUpDown;
	private ModelType WindAutoModel;
	private ModelType WindHighModel;
	private ModelType WindLowModel;
	private ModelType WindMidModel;
	private ModelType AutoModel;
	private ModelType HotModel;
	private ModelType CodeModel;
	private ModelType VentilateModel;
	private ModelType DehumidifyModel;	
	/**
	 * Base code that every bit-flow method edits; each call replaces it with its result[0], so it
	 * reflects all edits applied so far.
	 */
	private String DefaultCode;	
	/**
	 * One edit set per temperature, with index 0 for 16.
	 */
	private ModelType[] TemperatureModel;	
	/**
	 * Raw constructor input, parsed again by restoreData so the saved text keeps every top-level
	 * key it came with.
	 */
	private String OriStr;			
	
	
	/**
	 * Keys are read in a fixed order; the first missing key or unparsable number throws, is caught
	 * and printed, and every field after it keeps its default (null or 0), so a later bit-flow
	 * call on such an object can fail.
	 */
	public RemoteDataType(String str){	
		OriStr=str;	
		
		try {
			jsonobject =JSONObject.fromObject( str);
			
			 RemoteName = jsonobject.get("RemoteName").toString();
			 No = jsonobject.get("No").toString();
			 Version = jsonobject.get("Version").toString();
			 DeviceType = Integer.parseInt(jsonobject.get("DeviceType").toString());
			 Descript = jsonobject.get("Descript").toString();
			 SaveUrl = jsonobject.get("SaveUrl").toString();
			 User = Long.parseLong(jsonobject.get("User").toString());
			 TimeScale = Integer.parseInt(jsonobject.get("TimeScale").toString());
			 IRFRQ = Integer.parseInt(jsonobject.get("IRFRQ").toString());
			 
			 One =jsonobject.get("One").toString();
			 Zero = jsonobject.get("Zero").toString();
			 S=jsonobject.get("S").toString();
			 A=jsonobject.get("A").toString();
			 B=jsonobject.get("B").toString();
			 C=jsonobject.get("C").toString();
			 D=jsonobject.get("D").toString();
			 E=jsonobject.get("E").toString();
			 BootCode = jsonobject.get("BootCode").toString();
			 PoweroffCode = jsonobject.get("PoweroffCode").toString();			
			
			 // MatchCode entries are kept as strings whatever their JSON type, so [1,"2"] gives
			 // {"1","2"}.
			 Object[] MatchCode_arr =jsonobject.getJSONArray("MatchCode").toArray();		
			 MatchCode = new String[MatchCode_arr.length];
			for (int i = 0; i < MatchCode_arr.length; i++) {
					MatchCode[i] = MatchCode_arr[i].toString();
			}		
				
			// AcCode is taken from a new JSONObject built from the parsed root; every mode entry
			// and DefaultCode are then read from it.
			Object temp_accode =JSONObject.fromObject( jsonobject).get("AcCode");
			 AcCode = JSONObject.fromObject( temp_accode);			
			
				JSONObject tmp = JSONObject.fromObject(AcCode.get("PowerOffModel"));
				
				// Temperature edit sets come from three parallel arrays in AcCode rather than from
				// one per-mode entry like the others.
				TemperatureModel=this.getTemperatureModel(AcCode);
				
				PowerOffModel=this.getModeType(tmp);
								
				
				tmp = JSONObject.fromObject(AcCode.get("BootModel"));
				BootModel =this.getModeType(tmp);
				
				tmp = JSONObject.fromObject(AcCode.get("WindSweepLeftRight"));
				WindSweepLeftRight =this.getModeType(tmp);
				
				tmp = JSONObject.fromObject(AcCode.get("WindSweepUpDown"));
				WindSweepUpDown =this.getModeType(tmp);
				
				tmp = JSONObject.fromObject(AcCode.get("WindAutoModel"));
				WindAutoModel =this.getModeType(tmp);
				
				tmp = JSONObject.fromObject(AcCode.get("WindHighModel"));
				WindHighModel =this.getModeType(tmp);
				
				tmp = JSONObject.fromObject(AcCode.get("WindLowModel"));
				WindLowModel =this.getModeType(tmp);
				
				tmp = JSONObject.fromObject(AcCode.get("WindMidModel"));
				WindMidModel =this.getModeType(tmp);
				
				
				tmp = JSONObject.fromObject(AcCode.get("AutoModel"));
				AutoModel =this.getModeType(tmp);
				
				tmp = JSONObject.fromObject(AcCode.get("HotModel"));
				HotModel =this.getModeType(tmp);
				
				
				tmp = JSONObject.fromObject(AcCode.get("CodeModel"));
				CodeModel =this.getModeType(tmp);
											
				tmp = JSONObject.fromObject(AcCode.get("VentilateModel"));
				VentilateModel =this.getModeType(tmp);
				
				tmp = JSONObject.fromObject( AcCode.get("DehumidifyModel"));
				DehumidifyModel =this.getModeType(tmp);
				
				// DefaultCode is read last, so a failure in any mode entry above leaves it null.
				DefaultCode=AcCode.get("DefaultCode").toString();
				
						
			
		} catch (Exception e) {			
			System.out.println("e:"+e.toString());
		}
		
	}
	
	/**
	 * Builds one edit set from an object holding the arrays StartAddr, Code and BitLength; numbers
	 * go through toString and parseInt, so "12" and 12 both give 12. The three arrays are read
	 * separately and their lengths are not compared.
	 */
	public ModelType getModeType(JSONObject obj){
		ModelType mode = new ModelType();
		JSONArray tmp = new JSONArray();
		tmp=obj.getJSONArray("StartAddr");
		int[] StartAddr = new int[tmp.size()];
		
		Object[] obj_arra = tmp.toArray();
			
		for (int i = 0; i < obj_arra.length; i++) {
				StartAddr[i] = Integer.parseInt(obj_arra[i].toString());
			}	
	
		tmp=obj.getJSONArray("Code");
		String[] Code = new String[tmp.size()];
		obj_arra = tmp.toArray();
			
		for (int i = 0; i < obj_arra.length; i++) {
				Code[i] = obj_arra[i].toString();
			}	
		
		tmp =obj.getJSONArray("BitLength");
		int[] BitLength = new int[tmp.size()];
		obj_arra = tmp.toArray();
			
		for (int i = 0; i < obj_arra.length; i++) {
				BitLength[i] = Integer.parseInt(obj_arra[i].toString());
			}	
		
		mode.setBitLength(BitLength);
		mode.setCode(Code);
		mode.setStartAddr(StartAddr);
		
		return mode;			
	}
	

	/**
	 * Entry i of TemperatureData, TempSart and TempBitLen together form edit set i; each entry is
	 * itself an array, parsed again from its text. The inner loop takes its count from the
	 * TempSart entry for all three, so starts [0,8] with lengths [4,4] give two edits. One
	 * ModelType is built per TemperatureData entry.
	 */
	public   ModelType[]  getTemperatureModel(JSONObject obj){
		JSONArray TemperatureData = obj.getJSONArray("TemperatureData");
		JSONArray TempSart = obj.getJSONArray("TempSart");
		JSONArray TempBitLen = obj.getJSONArray("TempBitLen");	
		
		ModelType[] model = new ModelType[TemperatureData.size()];
		
		for (int i = 0; i < TemperatureData.size(); i++) {
			
			System.out.println(TemperatureData.get(i).toString());
			
			Object[] tmp_sart = JSONArray.fromObject(TempSart.get(i).toString()).toArray();
			Object[] tmp_code = JSONArray.fromObject(TemperatureData.get(i).toString()).toArray();
			Object[] tmp_bitlen = JSONArray.fromObject(TempBitLen.get(i).toString()).toArray();
			
			int[] StartAddr = new int[tmp_sart.length];
			int[] BitLength = new int[tmp_bitlen.length];
			String[] Code = new String[tmp_code.length];
			
			for (int j = 0; j < tmp_sart.length; j++) {
				StartAddr[j]=Integer.parseInt(tmp_sart[j].toString());
				BitLength[j]=Integer.parseInt(tmp_bitlen[j].toString());
				Code[j]=tmp_code[j].toString();				
			}		
				
			model[i] = new ModelType(StartAddr, Code, BitLength);
		
		}		
		return model;
		
	}
	
	
	//temperature >= 16, index into TemperatureModel is temperature-16
	public String getTemperatureBitFlow(int temperature) throws Exception{
		
		if (temperature<16) {
			throw new Exception("tempeature must >= 16");			
		}
		// Temperature t uses entry t-16, so 16 maps to entry 0 and 25 to entry 9; with no upper
		// check, an index past the last entry throws ArrayIndexOutOfBoundsException, which is
		// rethrown.
		int index = temperature-16;
		try {
			ModelType temperature_model = TemperatureModel[index];
		
			CodeRemoteData code = new CodeRemoteData();		
					
			String[] result =code.GetModelBitFlow(
					DefaultCode, //原数据
					temperature_model.getCode(), //需要更改的数据
					temperature_model.getStartAddr(),//起始位
					temperature_model.getBitLength(),//长度
					One, //One 对应1	
					Zero, //Zero 对应0
					S, //S 帧头
					A, //A 温度数据
					B,//B 风速高低中
					C,//C 模式
					D,//D 左右摆风
					E//E 上下摆风
					);
			
			// Keeping result[0] makes this temperature part of the base code, so a later mode,
			// boot or power-off call is built on top of it.
			DefaultCode=result[0];
			
			return result[1];
			
		} catch (Exception e) {
			throw e;
		}			
	}
	
	
	/**
	 * model must name a field declared in this class, as the constants above do; an unknown name
	 * throws NoSuchFieldException and a non-ModelType field throws ClassCastException, both before
	 * the try block. Reading the private field works because the lookup runs inside this class.
	 */
	public String getModeBitFlow(String model)throws Exception{
		
		Class c = this.getClass();
		Field f = c.getDeclaredField(model);
		ModelType model_s = (ModelType)f.get(this);		
				
		try {
			CodeRemoteData code = new CodeRemoteData();				
			String[] result =code.GetModelBitFlow(
					DefaultCode, //原数据
					model_s.getCode(), //需要更改的数据
					model_s.getStartAddr(),//起始位
					model_s.getBitLength(),//长度
					One, //One 对应1	
					Zero, //Zero 对应0
					S, //S 帧头
					A, //A 温度数据
					B,//B 风速高低中
					C,//C 模式
					D,//D 左右摆风
					E//E 上下摆风
					);
			DefaultCode=result[0];
			System.out.println("result[0]"+result[0].length());
			return result[1];	
			
		} catch (Exception e) {
			throw e;
		}					
	}
	
	/**
	 * Same steps as getModeBitFlow with the BootModel edit set fixed; it also replaces
	 * DefaultCode.
	 */
	public String getBootBitFlow()throws Exception{
		
		ModelType model = BootModel;
		try {
			CodeRemoteData code = new CodeRemoteData();				
			String[] result =code.GetModelBitFlow(
					DefaultCode, //原数据
					model.getCode(), //需要更改的数据
					model.getStartAddr(),//起始位
					model.getBitLength(),//长度
					One, //One 对应1	
					Zero, //Zero 对应0
					S, //S 帧头
					A, //A 温度数据
					B,//B 风速高低中
					C,//C 模式
					D,//D 左右摆风
					E//E 上下摆风
					);
			DefaultCode=result[0];
			System.out.println("result[0]"+result[0].length());
			return result[1];	
			
		} catch (Exception e) {
			throw e;
		}					
	}
	

	
	/**
	 * Same steps with the PowerOffModel edit set; DefaultCode is replaced here too.
	 */
	public String getPoweroffBitFlow()throws Exception{
		
		ModelType model = PowerOffModel;
		try {
			CodeRemoteData code = new CodeRemoteData();				
			String[] result =code.GetModelBitFlow(
					DefaultCode, //原数据
					model.getCode(), //需要更改的数据
					model.getStartAddr(),//起始位
					model.getBitLength(),//长度
					One, //One 对应1	
					Zero, //Zero 对应0
					S, //S 帧头
					A, //A 温度数据
					B,//B 风速高低中
					C,//C 模式
					D,//D 左右摆风
					E//E 上下摆风
					);
			DefaultCode=result[0];
			System.out.println("result[0]"+result[0].length());
			return result[1];	
			
		} catch (Exception e) {
			throw e;
		}					
	}
	
	/**
	 * Writes the current DefaultCode into AcCode in place, then embeds AcCode into a fresh parse
	 * of OriStr; call it after the bit-flow calls whose edits should be kept.
	 */
	public String restoreData(){
		AcCode.element("DefaultCode", DefaultCode);
		JSONObject obj =JSONObject.fromObject(OriStr);	
		obj.element("AcCode", AcCode);
		return obj.toString();
	}
	

}
