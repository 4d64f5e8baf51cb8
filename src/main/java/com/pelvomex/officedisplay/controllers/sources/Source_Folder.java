package com.pelvomex.officedisplay.controllers.sources;

import com.pelvomex.officedisplay.controllers.wrappers.DirectFolderRequestWrapper;
import com.pelvomex.officedisplay.models.ImageModel;

import rx.Observable;

/**
 * 폴더 가져오는 Source
 *
 */
public interface Source_Folder {
    /**
     * 서비스 이름을 가져오는 함수
     */
    Observable<String> getName();

    /**
     * 폴더의 내부 파일의 list를 가져오는 함수
     */
    Observable<ImageModel> pullImageUrlsFromNetwork(DirectFolderRequestWrapper paramsWrapper);
}
