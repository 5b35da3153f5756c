/*
 * Helpers for message handling: splitting and joining delimited strings, rendering a Velocity
 * template string against a context, turning null into empty text, and packing email and multipart
 * extension DTOs into fastjson objects. The multipart pair is symmetric. One stores a
 * Jackson-serialized DTO as a string under multipartJsonStr, and the other reads that key back
 * with Jackson. The two must therefore agree on both the key and the field mapping.
 */
package com.alibaba.rock.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dto.EmailExtDTO;
import com.alibaba.rock.dto.MultipartExtDTO;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.RuntimeSingleton;
import org.apache.velocity.runtime.parser.node.SimpleNode;

public class MessageUtil {

    public static final String COMMA_SPLIT = ",";

    /**
     * 根据传入符号勒出List (去除为空的string)
     * @param originWord
     * @param symbol
     * @return
     */
    public static List<String> getSplitListFromString(String originWord,String symbol){
        List<String> result = new ArrayList<String>();
        // Blank input returns an empty list, so callers always get a non-null list.
        if(StringUtils.isBlank(originWord)){
            return result;
        }
        // Pattern.quote makes the symbol literal, so "." or "|" split on that character rather
        // than acting as regex syntax.
        String[] splitData = originWord.split(Pattern.quote(symbol));
        if (splitData == null || splitData.length == 0) {
            return result;
        }
        // Blank pieces are dropped: "a,,b, " split on "," yields [a, b].
        for (String word : splitData) {
            if (StringUtils.isNotBlank(word)) {
                result.add(word);
            }
        }
        return result;
    }
    
    /**
	 * 
	 * @param list列表集合
	 * @param jointChar连接符
	 * @return
	 */
	public static String fromString2StringUnion(Collection<String> list, String jointChar) {
		if (CollectionUtils.isEmpty(list)){
			return "";
		}
        final StringBuilder builder = new StringBuilder();
		// Each element is followed by the separator, then the trailing one is cut: ["a","b"] with
		// "," builds "a,b," and returns "a,b"; a null element is appended as the text null.
		for (String username : list)
			builder.append(username).append(jointChar); // 此处为拼接分隔符
		String str = builder.toString();
		return str.substring(0, str.length() - jointChar.length()); // 截去尾部多余的分隔符
	}

    /**
     * 输入模板编译成字符串输出
     * @param VMString
     * @param context
     * @return
     * @throws Exception
     */
	public static   String praseTemplateToString(String VMString,VelocityContext context)throws  Exception{

        RuntimeServices runtimeServices = RuntimeSingleton.getRuntimeServices();
        Template messageTemplate = new Template();
        StringReader reader = new StringReader(VMString);
        // Parsing happens first and throws for malformed template syntax; the template name passed
        // is null.
        SimpleNode node = runtimeServices.parse(reader, null);
        messageTemplate.setRuntimeServices(runtimeServices);
        messageTemplate.setData(node);
        // initDocument works on the runtime services and parsed data, so it has to follow both
        // setters and precede merge.
        messageTemplate.initDocument();
        Writer writer = new StringWriter();
        if (messageTemplate != null) {
            messageTemplate.merge(context,writer);
        }
        writer.flush();
        writer.close();
        return writer.toString();
    }

    /**
     * 避免null 值
     * @param word
     * @return
     */
    public static String getNotNullValue(String word){
        // The literal text null in any letter case, such as "NULL", is also treated as missing and
        // returns "".
        if(word==null || word.equalsIgnoreCase("null")){
            return "";
        }else{
            return word;
        }

    }

    /**
     * 转化每个值转化为字符串
     * @param list
     * @return
     */
    public static List<String> convertLonglist2String(List<Long> list){
        List<String> strList=new ArrayList<String>();
        if(CollectionUtils.isNotEmpty(list)){
            // Null elements are skipped, so the result can be shorter than the input; a null or
            // empty list gives an empty list.
            for(Long value:list){
                if (value!=null ){
                    strList.add(String.valueOf(value));
                }
            }
        }
        return strList;
    }

    /**
     * 以分隔符去链接list
     * @param list
     * @param split
     * @return
     */
    public static String convertArrayToSplitStr(List<String> list ,String split){
        StringBuffer result=new StringBuffer();
        if(CollectionUtils.isNotEmpty(list)){
            for(String str:list){
                result.append(str).append(split);
            }
            // Drops the separator after the last element: ["x","y"] with ";" becomes "x;y"; a null
            // or empty list returns "".
            result.setLength(result.length()-split.length());
        }
        return result.toString();
    }

    /**
     * 将EamileExtDTO转成JSONObject
     * @param emailExtDTO
     * @return
     */
    public static JSONObject convertEmailExtDTOToJSONObject(EmailExtDTO emailExtDTO) {
        JSONObject jsonObject=new JSONObject();
        // Only non-null fields become keys, so a null DTO yields an empty object and absent fields
        // are missing keys rather than null values.
        if(emailExtDTO!=null){
            if(emailExtDTO.getBcc()!=null){
                jsonObject.put("bcc",emailExtDTO.getBcc()) ;
            }
            if(emailExtDTO.getCc()!=null){
                jsonObject.put("cc",emailExtDTO.getCc()) ;
            }
            if(emailExtDTO.getAttachments()!=null){
                jsonObject.put("attachments",emailExtDTO.getAttachments()) ;
            }
            if(emailExtDTO.getSenderName()!=null){
                jsonObject.put("senderName",emailExtDTO.getSenderName()) ;
            }
            if(emailExtDTO.getSenderMail()!=null){
                jsonObject.put("senderMail",emailExtDTO.getSenderMail()) ;
            }
            if(emailExtDTO.getRemark()!=null){
                jsonObject.put("remark",emailExtDTO.getRemark()) ;
            }
        }
        return jsonObject;
    }

    public static VelocityContext getVelocityContext(CeresMessageDo message) {
        VelocityContext context = new VelocityContext();

        return context;
    }

    public static JSONObject convertMultipartExtDTOToJSONObject(MultipartExtDTO multipartExtDTO) {
        try {
            JSONObject wrapJSONObject = new JSONObject();
            ObjectMapper mapper = new ObjectMapper();
            // Jackson, not fastjson, serializes the DTO, and the result is stored as a plain
            // string value, so it nests as text rather than as an object; the checked exception is
            // rethrown unchecked.
            String jacksonStr = mapper.writeValueAsString(multipartExtDTO);
            wrapJSONObject.put("multipartJsonStr", jacksonStr);
            return wrapJSONObject;
        } catch (JsonProcessingException e) {
            throw new RuntimeException("convert MultipartExtDTO to json error", e);
        }
    }

    public static MultipartExtDTO convertJSONObjectToMultipartExtDTO(JSONObject multipartJSONObject) {
        try {
            // Reads the string written by convertMultipartExtDTOToJSONObject; each Jackson failure
            // is rethrown unchecked with the same message.
            String jsonStr = multipartJSONObject.getString("multipartJsonStr");
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(jsonStr, MultipartExtDTO.class);
        } catch (JsonParseException e) {
            throw new RuntimeException("convert json to MultipartExtDTO error", e);
        } catch (JsonMappingException e) {
            throw new RuntimeException("convert json to MultipartExtDTO error", e);
        } catch (IOException e) {
            throw new RuntimeException("convert json to MultipartExtDTO error", e);
        }
    }

}
