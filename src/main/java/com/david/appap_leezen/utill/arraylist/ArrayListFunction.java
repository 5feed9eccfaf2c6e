package com.david.appap_leezen.utill.arraylist;

import java.util.ArrayList;
import java.util.HashMap;

public class ArrayListFunction {


    //List를 통한 배열 자작
    public static <T> String generateArrayString(ArrayList<T> list){

        StringBuilder arrayText = new StringBuilder();


        arrayText.append("[");

        int index = 0;
        // Example: [a, b] gives ["a","b"] and an empty list gives []. Items are added through
        // toString as they are, and null becomes "null".
        for(T item : list){


            //모양처럼 ["item","item"...]
            arrayText.append("\"");
            arrayText.append(item);
            arrayText.append("\"");

            // Only the last item gets no comma after it.
            if(index != list.size()-1){
                arrayText.append(",");
            }
            index++;

        }
        arrayText.append("]");

        return arrayText.toString();

    }

    //버블정렬 (HashMap<String, String> 로 구성된 array만 가능)
    public ArrayList<HashMap<String, String>> bubbleSort(ArrayList<HashMap<String, String>> list , String key,  boolean ascending){
        int listSiz = list.size();

        //ascending이 true면 오름자순 false는 내림차순

        for(int i=0;i<listSiz;i++){
            // Position i is compared with every later position, so after pass i it holds the
            // smallest value (or the largest when descending).
            for(int j=(listSiz-1);j>i;j--){

                HashMap<String, String> temp = new HashMap<>();

                if(ascending){
                    if(Double.valueOf(list.get(i).get(key)) > Double.valueOf(list.get(j).get(key))){
                        temp = list.get(i);
                        list.set(i,list.get(j));
                        list.set(j,temp);
                    }
                }else{
                    if(Double.valueOf(list.get(i).get(key)) < Double.valueOf(list.get(j).get(key))){
                        temp = list.get(i);
                        list.set(i,list.get(j));
                        list.set(j,temp);
                    }
                }


            }
        }

        return list;
    }


    //배열 filter하여 return - 주어진 key,value에 부합되지 않은것을 return 
    public ArrayList<HashMap<String, Object>> reverseFilterArrayByList(ArrayList<HashMap<String, Object>> list, String searchKey, String serachValue){

        ArrayList<HashMap<String, Object>> newList = new ArrayList<>();

        for(int i=0;i<list.size();i++){

            if(!list.get(i).get(searchKey).toString().equals(serachValue)){
                newList.add(list.get(i));
            }

        }


        return newList;
    }
    //배열 filter하여 return - 주어진 key,value에 부합되는것을 return
    public ArrayList<HashMap<String, Object>> filterArray(ArrayList<HashMap<String, Object>> list, String searchKey, String serachValue){

        ArrayList<HashMap<String, Object>> newList = new ArrayList<>();

        for(int i=0;i<list.size();i++){

            if(list.get(i).get(searchKey).toString().equals(serachValue)){
                newList.add(list.get(i));
            }

        }


        return newList;
    }
    // 배열 filter하여 return - HashMap<String, Object> 형식으로 받기 바로 하나만 추출 하기위에
    public HashMap<String , Object> getFilterArray(ArrayList<HashMap<String, Object>> list, String searchKey, String serachValue){


        HashMap<String , Object> newList = null;

        // There is no break, so the last match wins. The result is null when nothing matches.
        for(int i=0;i<list.size();i++){

            if(list.get(i).get(searchKey).toString().equals(serachValue)){
                newList = list.get(i);
            }

        }

        return newList;
    }

    //array가 몇번째에 있는 지
    public int searchArray( ArrayList<? extends HashMap<String, ?> > list, String key, String value){
        int returnVal = -1;
        // Returns the index of the last match, or -1 if there is none.
        for(int i=0;i<list.size();i++){
            if(list.get(i).get(key).toString().equals(value)){
                returnVal = i;
            }
        }
        return returnVal;
    }

    //해당 문자열이 배열에 있는가 하고 return
    public boolean checkIsVisiable(ArrayList<HashMap<String, Object>> list, String key, String value){
        boolean returnVal = false;

        for(int i=0;i<list.size();i++){
            if(list.get(i).get(key).toString().equals(value)){
                returnVal = true;
                break;
            }
        }
        return returnVal;
    }

    //해당 배열 안에 있으면 true, 없으면 false
    public boolean checkIsVisiable(ArrayList<String> list, String checkList){
        boolean returnVal = false;

        for(int i=0;i<list.size();i++){
            if(list.get(i).equals(checkList)){
                returnVal = true;
                break;
            }
        }
        return returnVal;
    }

    //공백삭제
    public ArrayList<HashMap<String,Object>> delBlankArray(ArrayList<HashMap<String,Object>> list){

        ArrayList<HashMap<String,Object>> newList = new ArrayList<>();

        for(int i=0;i<list.size();i++){
            // Only rows that are empty maps print as "{}", so only those are dropped.
            if(!list.get(i).toString().equals("{}")){
                newList.add(list.get(i));
            }
        }

        return newList;
    }

    //배열에서 해당 항목 삭제
    public ArrayList<String> delListItem(ArrayList<String> list, String del){

        for(int i=0;i<list.size();i++){
            if(list.get(i).equals(del)){
                list.remove(i);
                // Stepping back re-checks the element that shifted into i. Example: [a, a, b] with
                // del "a" gives [b].
                i--;
            }
        }

        return list;
    }

    //tag와 비교하여 해당 스토어 리스트 return
    public ArrayList<String> tagFiliterStore( ArrayList<HashMap<String,ArrayList<String>>> list, ArrayList<String> searchList ){

        ArrayList<String> newList = new ArrayList<>();

        for(int i=0;i<list.size();i++){
            //storeSid
            String storeSid = list.get(i).get("storeSid").get(0);

            int containTagSize = 0;

            // The store must hold "storeSid" and "tag" lists. Each tag that appears in searchList
            // counts, and duplicate tags count only once.
            for(int j=0;j<list.get(i).get("tag").size();j++){

                String tagName =  list.get(i).get("tag").get(j);

                if(searchList.contains(tagName) && list.get(i).get("tag").indexOf(tagName) == j){
                    containTagSize++;
                }
            }

            // If searchList is empty, every store is kept.
            if( containTagSize == searchList.size()){
                //  tag전부 해당되는 내용이 있을때
                newList.add(storeSid);
            }

        }

        return newList;
    }

    public static Object getHashMapObj(HashMap<String, ? extends Object> map, String key){
        Object returnValue = null;
        // Gives the same result as get for a non-null key. A null key or a missing key gives null.
        for(String setKey : map.keySet()){
            if(setKey.equals(key)){
                returnValue = map.get(setKey);
            }
        }
        return returnValue;
    }

    /**
     * key별로 condition[] 값 배열로 등록하여 or로 검색하는 데이터 생성하여 return
     * @param sourceList : 조회할 대상
     * @param searchKeyVal : 조회할 value 배열
     * @param searchKeyName : 조회할 키
     * @return : 조회된 데이터
     */
    public static ArrayList<HashMap<String,String>> searchMultiKey(ArrayList<HashMap<String,String>> sourceList, String[] searchKeyVal, String searchKeyName ){

        ArrayList<HashMap<String,String>> returnList = new ArrayList<>();
        /*배열 안의 값별로 해당 키의 값과 매칭하여 조회하는 기능*/
        if(0 == searchKeyVal.length){
            // searchKeyVal이 0인 경우, 조회 조건 없음이므로 array에 바로 주입
            returnList = sourceList;
        }else{


            // Results are grouped by search value, not by source order. A value repeated in
            // searchKeyVal adds the same rows again.
            for(int j=0; j<searchKeyVal.length; j++){

                String searchKeyName_sel = searchKeyVal[j];

                for(HashMap<String,String> setinputData : sourceList){
                    // A row without searchKeyName throws here.
                    String nowGroupName = setinputData.get(searchKeyName);
                    if(nowGroupName.equals(searchKeyName_sel) == true){
                        //조회한 key와 같은 값이면 array에 주입
                        returnList.add(setinputData);
                    }
                }
            }

        }

        return returnList;

    }

    /**
     * This is an inner class, so creating it needs an ArrayListFunction instance.
     */
    public class SearchKeyDto{
        public String columnName = "";
        public String[] searchKeyVal;
    }


    /**
     * key별로 condition[] 값 배열로 등록하여 or로 검색하는 데이터 생성하여 return
     * @param sourceList : 조회할 대상
     * @param searchKeyDtots : 조회할 key와 value
     * @return : 조회된 데이터
     */
    public static ArrayList<HashMap<String,String>> searchMultiKey(ArrayList<HashMap<String,String>> sourceList, ArrayList<SearchKeyDto> searchKeyDtots ){

        ArrayList<HashMap<String,String>> returnList = new ArrayList<>();
        /*배열 안의 값별로 해당 키의 값과 매칭하여 조회하는 기능*/
        if(0 == searchKeyDtots.size()){
            // searchKeyDtots가 0인 경우, 조회 조건 없음이므로 array에 바로 주입
            returnList = sourceList;
        }else{

            // Each column's matches are appended one after another. A row that matches two columns
            // is kept once, at its first match.
            for(SearchKeyDto setSearchKeyDto : searchKeyDtots) {

                String searchKeyName = setSearchKeyDto.columnName;


                String[] searchKeyVal = setSearchKeyDto.searchKeyVal;

                // If every column has an empty value array, the result is an empty list, not
                // sourceList. A null array throws.
                if( searchKeyVal.length == 0){
                    continue;
                }

                for (int j = 0; j < searchKeyVal.length; j++) {

                    String searchKeyName_sel = searchKeyVal[j];

                    for (HashMap<String, String> setinputData : sourceList) {
                        String nowGroupName = setinputData.get(searchKeyName);
                        if (nowGroupName.equals(searchKeyName_sel) == true && !returnList.contains(setinputData)) {
                            //조회한 key와 같은 값이면 array에 주입
                            returnList.add(setinputData);
                        }
                    }
                }

            }

        }

        return returnList;

    }


}
