package net.daum.mf.common.data.xml;

import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xmlpull.v1.XmlPullParser;

/**
 * xml string 데이터와 xmlMappingNode에 정의된 class 인스턴스 간의 변환을 위한 클래스
 */
public class XmlDataMapper {
	private static Log log = LogFactory.getLog(XmlDataMapper.class);

	private XmlMappingNode rootNode;

	/**
	 * 매핑노드는 {@link #setMappingNode(XmlMappingNode)}를 이용하여 설정
	 */
	public XmlDataMapper() {
		this.setMappingNode(null);
	}

	/**
	 * 매핑노드를 생성자를 통해 전달 받음.
	 * @param mappingNode 노드
	 */
	public XmlDataMapper(XmlMappingNode mappingNode) {
		this.setMappingNode(mappingNode);
	}

	/**
	 * 매핑노드 설정
	 * @param mappingNode 매핑노드
	 */
	public final void setMappingNode(XmlMappingNode mappingNode) {
		this.rootNode = mappingNode;
	}

	/**
	 * xml resource를 pull parser로 파싱
	 * @param urlString url
	 * @return 파싱된 결과 객체 반환
	 */
	public Object parseWithUrl(String urlString) {
		return new XmlDataMapperParser(rootNode).parseWithUrl(urlString, null);
	}

	/**
	 * xml resource를 pull parser로 파싱
	 * @param urlString url
	 * @param encoding 인코딩
	 * @return 파싱된 결과 객체 반환
	 */
	public Object parseWithUrl(String urlString, String encoding) {
		final XmlDataMapperParser p = new XmlDataMapperParser(rootNode);
		return p.parseWithUrl(urlString, encoding);
	}

	/**
	 * xml resource를 pull parser로 파싱
	 * @param urlString url
	 * @param encoding 인코딩
	 * @param userAgent user-agent
	 * @return 파싱된 결과 객체 반환
	 */
	public Object parseWithUrl(String urlString, String encoding, String userAgent) {
		final XmlDataMapperParser p = new XmlDataMapperParser(rootNode);
		return p.parseWithUrl(urlString, encoding, userAgent);
	}

	/**
	 * xml document 파싱
	 * @param string 문자열
	 * @return 파싱된 결과 객체 반환
	 */
	public Object parseString(String string) {
		// A parse failure is logged and null is returned, the same result as an empty parse.
		Object result = null;
		XmlPullParser parser = Xml.newPullParser();
		XmlDataMapperParser p = new XmlDataMapperParser(rootNode);
		try {
			parser.setInput(new StringReader(string));
			result = p.parseWithPullParser(parser);
		} catch (Exception e) {
			log.error(null, e);
		}
		return result;
	}

	/**
	 * serialize object
	 * @param rootObject 루트오브젝트
	 * @return 문자열로 직렬화된 결과 반환
	 */
	public String serialize(Object rootObject) {
		XmlDataMapperSerializer s = new XmlDataMapperSerializer(this.rootNode);
		String xml = s.serialize(rootObject);
		log.debug("[XmlDataMapper.serialize]\nBEGIN\n" + xml + "\nEND");
		return xml;
	}

	/**
	 * 주어진 객체를 xml 형태의 파일로 저장
	 * @param rootObject 루트 
	 * @param file 파일
	 * @return 결과 반환
	 */
	public boolean serializeToFileAtomically(Object rootObject, File file) {
		// Writes to a temporary file in the target's directory, then renames it over the target,
		// so a failed write never truncates the existing file.
		boolean result = false;

		// A target that exists but is read-only is refused before any temporary file is created.
		if (file.exists() && !file.canWrite()) {
			// 이미 존재하는 파일에 직접 쓰기를 시도할 경우, 권한이 없다면 예외 발생에 의해 중지된다. 따라서 권한을 체크한다.
			log.error("No permission to write " + file.getAbsolutePath());
		} else {
			File tempFile;
			// 임시 파일 만들기
			
			try {
				// The temporary file is created in the same directory as the target so that
				// renameTo stays within one file system.
				tempFile = File.createTempFile("daum_", ".tmp", file.getParentFile());
			} catch (IOException e) {
				log.error(null, e);
				return result; // false
			}
			// file을 갖는 outputstream 만들기
			boolean successWrite = true;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(tempFile);

				// getBytes uses the platform default charset.
				fos.write(this.serialize(rootObject).getBytes());
			} catch (FileNotFoundException e) {
				log.error(null, e);
				successWrite = false;
			} catch (IOException e) {
				log.error(null, e);
				successWrite = false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						log.error(null, e);
						// A failed close counts as a failed write, so the rename is skipped.
						successWrite = false;
					}
				}
			}

			// When the write fails, the temporary file is deleted from the target directory.
			if (successWrite) {
				// 임시 파일 이름을 대상 파일로 변경한다.
				boolean renameResult = tempFile.renameTo(file);
				if (!renameResult) {
					log.error("[serializeToFileAtomically] Cannot overwrite " + file.getAbsolutePath());
					boolean deleted = tempFile.delete();
					if (!deleted) {
						// The message names the target file even though the file that could not be
						// deleted is the temporary one.
						log.error("[serializeToFileAtomically] Cannot delete " + file.getAbsolutePath());
					}
				} else {
					result = true;
				}
			} else {
				if (!tempFile.delete()) {
					log.error("[serializeToFileAtomically] Cannot delete " + tempFile.getAbsolutePath());
				}
			}
		}
		return result;
	}
}
