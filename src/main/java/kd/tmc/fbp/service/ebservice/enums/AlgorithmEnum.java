/*
 * Signature algorithms a bank request can be signed with, by their JCA names. The constant
 * SHA1withRAS keeps its historical spelling; its algorithm is "SHA1withRSA".
 */
package kd.tmc.fbp.service.ebservice.enums;

public enum AlgorithmEnum {

    SHA256withRSA("SHA256withRSA"),
    SHA1withRAS("SHA1withRSA");

    private final String algorithm;

    AlgorithmEnum(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
