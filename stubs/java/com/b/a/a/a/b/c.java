// Adapter for universal-image-loader under the obfuscated names the code calls: the MD5 cache
// file name generator (UIL's Md5FileNameGenerator).
package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c extends Md5FileNameGenerator {
}
