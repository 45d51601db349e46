/*
 * Thin layer over CanalService that callers use to fetch paged channel lists and program details.
 */
package com.calbetix.hdduos3.business;

import com.calbetix.hdduos3.entities.Canal;
import com.calbetix.hdduos3.entities.Informacao;
import com.calbetix.hdduos3.exception.WebException;
import com.calbetix.hdduos3.service.CanalService;

import java.util.List;

public class CanalBusiness {
    private CanalService canalService;

    public CanalBusiness() {
        canalService = new CanalService();
    }

    public List<Canal> getCanais(int idOperadora, int page) throws WebException {
        return canalService.getCanais(idOperadora, page);
    }

    /**
     * The argument order differs from the service's, so idPrograma moves to the end when
     * forwarded.
     */
    public Informacao getInformation(int idPrograma, int idOperadora, String stCanal) {
        return canalService.getInformation(idOperadora, stCanal, idPrograma);
    }
}
