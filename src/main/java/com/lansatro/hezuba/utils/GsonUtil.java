/*
 * Converts JSON response strings into the app's model objects through one shared static Gson
 * instance. Each parse method returns null for null or empty input. Each also catches
 * JsonSyntaxException, prints the stack trace and returns null, so callers cannot tell malformed
 * JSON from missing input and must null-check every result. Gson fills model fields by name,
 * ignoring unknown JSON fields and leaving absent ones at their defaults. parseLogin also copies
 * two entries of the user's tag map into separate list fields on the user info.
 */
package com.lansatro.hezuba.utils;

import android.text.TextUtils;

import com.lansatro.hezuba.model.AppTagModel;
import com.lansatro.hezuba.model.AppVersionModel;
import com.lansatro.hezuba.model.CityAllModel;
import com.lansatro.hezuba.model.CommonJsonModel;
import com.lansatro.hezuba.model.FindHouseModel;
import com.lansatro.hezuba.model.FindRoomMateModel;
import com.lansatro.hezuba.model.HezuDetailModel;
import com.lansatro.hezuba.model.HezuMsgModel;
import com.lansatro.hezuba.model.HouseTypeModel;
import com.lansatro.hezuba.model.LoginModel;
import com.lansatro.hezuba.model.LoginValueModel;
import com.lansatro.hezuba.model.MyPublishedModel;
import com.lansatro.hezuba.model.PublishMarkedModel;
import com.lansatro.hezuba.model.PublishModel;
import com.lansatro.hezuba.model.RegisterModel;
import com.lansatro.hezuba.model.RegisterVeriyCodeModel;
import com.lansatro.hezuba.model.RoomDetailModel;
import com.lansatro.hezuba.model.RoomTypeModel;
import com.lansatro.hezuba.model.UpdateInfoModel;
import com.lansatro.hezuba.model.UserInfoJsonModel;
import com.lansatro.hezuba.model.LoginUserInfoModel;
import com.lansatro.hezuba.model.upload.UploadPicModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class : json 解析工具类
 *
 */
public class GsonUtil {

	/**
	 * A single instance serves every method; Gson keeps no per-call state, so sharing it across
	 * threads is supported.
	 */
	private static Gson gson = new Gson();

	// 解析获取验证码的信息
	public static RegisterVeriyCodeModel parseRegisterVerifyCode(String jsonString){
	    RegisterVeriyCodeModel model= null;
		try {
		    // TextUtils.isEmpty treats null and "" alike, so neither reaches Gson; whitespace-only
		    // text is not empty and is passed on to the parser.
		    model = TextUtils.isEmpty(jsonString) ? null :
 gson.fromJson(jsonString, RegisterVeriyCodeModel.class);

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 解析注册的消息
	 * @param jsonString
	 * @return
	 */
	public static RegisterModel parseRegister(String jsonString) {
	
	    RegisterModel model = null;
		try {

	        // The exception is thrown before the assignment, so model is still null when malformed
	        // JSON is caught.
	        model = TextUtils.isEmpty(jsonString) ? null :
     gson.fromJson(jsonString, RegisterModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return model;
	}

	/**
	 * 解析用户登录的消息
	 * @param jsonString
	 * @return
	 */
	public static LoginModel parseLogin(String jsonString) {
		LoginModel model = null;
		try {
			
	        // The tag handling runs only after a successful parse, and each level (model, value,
	        // user info, tag map) is null-checked before it is used.
	        if (!TextUtils.isEmpty(jsonString)) {
	            model = gson.fromJson(jsonString, LoginModel.class);
	            LoginValueModel value = (model != null) ? model.getValue() : null;
	            
	            if (value != null) {
	            	LoginUserInfoModel info = value.getUserInfo();
	            	Map<Integer,List<Integer>> tag =  (info != null) ? info.getTag() : null;
	            	if(tag != null && tag.size() > 0)
	            	{
	            		// Key 1 holds the user's own tag ids and key 2 the other view. For
	            		// example, {1:[3,5], 2:[7]} sets myTag to [3,5] and hisTag to [7]. A map
	            		// holding only key 2 still passes the size check, so myTag is then set to
	            		// null.
	            		List<Integer> myTagId = tag.get(1);
	            		info.setMyTag(myTagId);//我的标签
	            		// Key 2 is read whenever the map holds it.
	            		if(tag.containsKey(2))
	            		{
	            			List<Integer> hisTag = tag.get(2);
	            			info.setHisTag(hisTag);//他人眼中的我
	            		}
	            		
	            	}
	            }
	        }
	     	} catch (JsonSyntaxException e) {
	     		e.printStackTrace();
	     		// Any JsonSyntaxException in this block yields null, whatever the tag handling had
	     		// reached.
	     		model = null;
		}
		
		return model;
	}
	

	
	/**
	 * 解析通用的数据bean
	 * @param json
	 * @return
	 */
	public static CommonJsonModel parseCommonJsonModel(String json) {
		CommonJsonModel object = null;
		try {
			// Envelope model, parsed with the same null-on-empty and null-on-syntax-error handling
			// as every other method here.
			object = TextUtils.isEmpty(json) ? null : gson.fromJson(json, CommonJsonModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	
	/**
	 * 上传图片信息解析
	 * @param json
	 * @return
	 */
	public static UploadPicModel parseUploadPicture(String json) {
		UploadPicModel uploadPicBean = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				// The anonymous TypeToken captures UploadPicModel itself as the Type, so this
				// parses the same as passing the class.
				Type type  = new TypeToken<UploadPicModel>(){}.getType();

				uploadPicBean = gson.fromJson(json, type);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return uploadPicBean;
	}
	
	/**
	 * 更新我的信息
	 * @param json
	 * @return
	 */
	public static UpdateInfoModel parseUpdateInfo(String json) {
		UpdateInfoModel uploadPicBean = null;
		try {
		    uploadPicBean = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, UpdateInfoModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return uploadPicBean;
	}
	
	/**
	 * 获取标签
	 * @param json
	 * @return
	 */
	public static AppTagModel parseTags(String json) {
		AppTagModel tags = null;
		try {
		    // The result is null both when the input is empty and when it is malformed, never an
		    // empty AppTagModel.
		    tags = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, AppTagModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return tags;
	}
	
	/**
	 * 解析找房消息
	 * @param json
	 * @return
	 */
	public static FindHouseModel parseFindHouseInfo(String json) {
		FindHouseModel object = null;
		try {
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, FindHouseModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 解析合租
	 * @param json
	 * @return
	 */
	public static HezuDetailModel parseHezuDetailInfo(String json) {
		HezuDetailModel object = null;
		try {
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, HezuDetailModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 找室友
	 * @param json
	 * @return
	 */
	public static FindRoomMateModel parseFindRoommateInfo(String json) {
		FindRoomMateModel object = null;
		try {
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, FindRoomMateModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	
	
	
	/**
	 * 合租信息
	 * @param json
	 * @return
	 */
	public static RoomDetailModel parseRmDetailInfo(String json) {
		RoomDetailModel object = null;
		try {
			// Same handling as parseHezuMsgInfo below; the two share a doc comment and differ only
			// in the target class.
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, RoomDetailModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 合租信息
	 * @param json
	 * @return
	 */
	public static HezuMsgModel parseHezuMsgInfo(String json) {
		HezuMsgModel object = null;
		try {
			// Parses into HezuMsgModel, whereas parseRmDetailInfo above parses into
			// RoomDetailModel.
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, HezuMsgModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 获取城市列表
	 * @param json
	 * @return
	 */
	public static CityAllModel parseCityList(String json) {
		CityAllModel object = null;
		try {
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, CityAllModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	

	
	/**
	 *  获取用户信息
	 * @param json
	 * @return
	 */
	public static UserInfoJsonModel parseGetUserInfo(String json) {
		UserInfoJsonModel object = null;
		try {
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, UserInfoJsonModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	

	/**
	 *  app版本信息
	 * @param json
	 * @return
	 */
	public static AppVersionModel parseAppVsersionInfo(String json) {
		AppVersionModel object = null;
		try {
			// A failed parse gives null rather than a default AppVersionModel, so a version check
			// must handle null before reading any field.
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, AppVersionModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 我的发布
	 * @param json
	 * @return
	 */
	public static MyPublishedModel parseMyPublishInfo(String json) {
		MyPublishedModel object = null;
		try {
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, MyPublishedModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 户型
	 * @param json
	 * @return
	 */
	public static HouseTypeModel parseHouseType(String json) {
		HouseTypeModel object = null;
		try {
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, HouseTypeModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 房间类型
	 * @param json
	 * @return
	 */
	public static RoomTypeModel parseRoomType(String json) {
		RoomTypeModel object = null;
		try {
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, RoomTypeModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 发布整租
	 * @param json
	 * @return
	 */
	public static PublishModel parsePublishHouse(String json) {
		PublishModel object = null;
		try {
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, PublishModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 发布整租
	 * @param json
	 * @return
	 */
	public static PublishMarkedModel parsePublishMarked(String json) {
		PublishMarkedModel object = null;
		try {
			// Shares its doc comment with parsePublishHouse; the only difference is the target
			// class, PublishMarkedModel.
			object = TextUtils.isEmpty(json) ? null :
 gson.fromJson(json, PublishMarkedModel.class);
		}
		catch(JsonSyntaxException e) {
			e.printStackTrace();
		}
		return object;
	}
}
